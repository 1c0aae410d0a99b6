/*
 * Holds one node of the playlist tree that the parser builds: a class node lists channel nodes as
 * children, and each channel node lists tvlink nodes holding a link and a source. Every string
 * field starts empty rather than null, and the child list starts empty.
 */
package app.playlist;

import java.util.ArrayList;

public class Channel {
    private String className;
    private String channelName;
    private String link;
    private String source;

    /**
     * The node kind as set by the parser: 0 for a class, 1 for a channel, 2 for a tvlink.
     */
    public int type;
    /**
     * For channels, the parser stores how many channels have been read so far across all classes,
     * counting from 1, not the position within the class.
     */
    private int groupIndex;
    private ArrayList<Channel> children;
    private String epg;

    public Channel(){
        className = "";
        channelName = "";
        link = "";
        source = "";
        groupIndex = 0;
        children = new ArrayList<>();
        epg = "";
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getEpg() {
        return epg;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getClassName() {
        return className;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "NetMedia [channleClass=" + className + ", channlename="
                + channelName + ", link=" + link + ", source=" + source + "]";
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns the list field itself, so the parser's adds go straight into the tree.
     */
    public ArrayList<Channel> getChildren() {
        return children;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setEpg(String epg) {
        this.epg = epg;
    }

}
