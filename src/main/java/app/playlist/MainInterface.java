/*
 * Holds a list of main items that callers fill through the getter; toString prints the whole list.
 */
package app.playlist;

import java.util.ArrayList;

public class MainInterface {

    private ArrayList<MainItem> mainItems;

    public MainInterface(){
        mainItems = new ArrayList<>();
    }

    public ArrayList<MainItem> getMainItems() {
        return mainItems;
    }

    @Override
    public String toString() {
        return "PtoPMainInterface [mainItems=" + mainItems + "]";
    }

}
