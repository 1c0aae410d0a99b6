/*
 * Reads an XML playlist file into a ChannelList tree using the Android pull parser. Each start tag
 * named class, channel or tvlink creates a Channel node that is attached at once: a class goes to
 * the top list, a channel to the last class, and a tvlink to the last channel of the last class.
 * Three counters track which class and channel are the last ones, and each call resets them. End
 * tags and text are ignored, so only the order of start tags decides where a node lands, not how
 * the XML nests.
 */
package app.playlist;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlaylistParser {

    private ChannelList playlist = null;
    private Channel current = null;
    private InputStream inputStream = null;
    /**
     * Channels read in the whole file; also used as each channel's group index.
     */
    private int channelTotal;
    /**
     * Classes read so far; classTotal - 1 is the index of the last class in the top list.
     */
    private int classTotal;
    /**
     * Channels read since the last class tag; reset to 0 by each class.
     */
    private int channelsInClass;

    /**
     * Returns null for a null, missing or empty file. An XML or read error ends the loop without
     * throwing, and the method then returns whatever playlist holds, with the stream closed in
     * finally.
     */
    public ChannelList parse(File file) {
        classTotal = 0;
        channelsInClass = 0;
        channelTotal = 0;
        if(file == null || !file.exists() || file.length() <= 0){
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            inputStream = new FileInputStream(file);
            playlist = new ChannelList();
            parser.setInput(inputStream, "utf-8");
            parser.getEventType();
            // next is called before the first check, so the start-of-document event is passed
            // over; the loop stops at the end of the document.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("class".equals(name)) {
                            classTotal++;
                            // Starting the count again makes tvlinks attach only to channels of
                            // this class.
                            channelsInClass = 0;
                            current = new Channel();
                            current.type = 0;
                            if (parser.getAttributeValue(null, "classname") != null) {
                                current.setClassName(parser.getAttributeValue(null, "classname"));
                            }
                        }
                        if ("channel".equals(name)) {
                            channelsInClass++;
                            channelTotal++;
                            current = new Channel();
                            current.type = 1;
                            if (parser.getAttributeValue(null, "epg") != null) {
                                current.setEpg(parser.getAttributeValue(null, "epg"));
                            }
                            if(parser.getAttributeValue(null, "name") != null) {
                                current.setChannelName(parser.getAttributeValue(null, "name"));
                            }
                        }
                        if ("tvlink".equals(name)) {
                            current = new Channel();
                            current.type = 2;
                            if (parser.getAttributeValue(null, "link") != null) {
                                current.setLink(parser.getAttributeValue(null, "link"));
                            }
                            if (parser.getAttributeValue(null, "source") != null) {
                                current.setSource(parser.getAttributeValue(null, "source"));
                            }
                        }
                        // the element is attached to its parent as soon as its start tag is read
                        if (current != null) {
                            if (current.type == 0) {
                                playlist.getChannels().add(current);
                            }
                            // A channel before any class is dropped. Example: the third channel in
                            // the file, being the first in the second class, gets group index 3
                            // and goes under class index 1.
                            if (current.type == 1 && classTotal > 0) {
                                current.setGroupIndex(channelTotal);
                                playlist.getChannels().get(classTotal - 1).getChildren().add(current);
                            }
                            // A tvlink is dropped when there is no class or the current class has
                            // no channel yet.
                            if (current.type == 2 && classTotal > 0 && channelsInClass > 0) {
                                // channelsInClass - 1 matches the class's child list because,
                                // after the first class, each counted channel is also added there.
                                playlist.getChannels().get(classTotal - 1).
                                                getChildren().get(channelsInClass - 1).
                                                getChildren().add(current);
                            }
                            // Cleared so that a later tag with another name does not attach the
                            // same node a second time.
                            current = null;
                        }
                        break;
                }

            }
            inputStream.close();
            // Set to null so the finally block does not close the stream again.
            inputStream = null;
        } catch (XmlPullParserException e) {
            // return what was read so far
        } catch (IOException e) {
            // return what was read so far
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
                inputStream = null;
            }
        }
        return playlist;
    }

}
