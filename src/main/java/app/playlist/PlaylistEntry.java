/*
 * Plain holder pairing a name with a source string; both start null until set.
 */
package app.playlist;

public class PlaylistEntry {

    private String src;
    private String name;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
