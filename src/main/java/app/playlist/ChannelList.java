/*
 * Wraps the top-level list of class nodes that the parser fills; toString joins each node's text
 * with no separator.
 */
package app.playlist;

import java.util.ArrayList;

public class ChannelList {

    private ArrayList<Channel> channels = null;

    public ChannelList(){
        channels = new ArrayList<>();
    }


    public ArrayList<Channel> getChannels(){
        return channels;
    }

    @Override
    public String toString() {
        StringBuffer t = new StringBuffer();
        for (int i = 0; i < channels.size(); i++) {
            t.append(channels.get(i).toString());
        }
        return t.toString();
    }
}
