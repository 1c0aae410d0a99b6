/*
 * Writes tvlist XML to temporary files and parses it with PlaylistParser. Each class element
 * becomes an entry of getChannels, its channel elements become that entry's children, and their
 * tvlink elements become the channels' links. The tests cover tags with no whitespace between
 * them, channels that come before any class, and channel numbering that restarts on every parse.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlaylistParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The XML is written as UTF-8 because it holds Chinese group and channel names.
     */
    private File write(String xml) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void readsAFileWhoseTagsTouch() throws Exception {
        ChannelList list = new PlaylistParser().parse(write("<tvlist><class classname=\"央视\"><channel name=\"CCTV-1\">"
                + "<tvlink link=\"http://a\" source=\"源1\"/><tvlink link=\"http://b\"/></channel></class>"
                + "<class classname=\"卫视\"><channel name=\"湖南卫视\"><tvlink link=\"http://c\"/></channel></class></tvlist>"));
        // Two class elements give two groups.
        assertEquals(2, list.getChannels().size());
        Channel cctv = list.getChannels().get(0).getChildren().get(0);
        assertEquals("CCTV-1", cctv.getChannelName());
        // Both tvlinks are kept, including the second one, which has no source attribute.
        assertEquals(2, cctv.getChildren().size());
        assertEquals("http://b", cctv.getChildren().get(1).getLink());
        // Numbering runs across groups: CCTV-1 is 1, so the first channel of the second group is
        // 2.
        assertEquals(2, list.getChannels().get(1).getChildren().get(0).getGroupIndex());
    }

    @Test
    public void dropsATvlinkBeforeAnyClass() throws Exception {
        ChannelList list = new PlaylistParser().parse(write("<tvlist>\n<channel name=\"x\">\n<tvlink link=\"http://x\"/>\n"
                + "</channel>\n<class classname=\"央视\">\n<channel name=\"CCTV-1\">\n<tvlink link=\"http://a\"/>\n"
                + "</channel>\n</class>\n</tvlist>\n"));
        // The channel x ahead of the first class is dropped together with its link, leaving one
        // group.
        assertEquals(1, list.getChannels().size());
        Channel cctv = list.getChannels().get(0).getChildren().get(0);
        assertEquals(1, cctv.getChildren().size());
        assertEquals("http://a", cctv.getChildren().get(0).getLink());
    }

    @Test
    public void numbersChannelsFromOneOnEachParse() throws Exception {
        File f = write("<tvlist>\n<class classname=\"央视\">\n<channel name=\"CCTV-1\"/>\n<channel name=\"CCTV-2\"/>\n</class>\n</tvlist>\n");
        PlaylistParser parser = new PlaylistParser();
        parser.parse(f);
        ChannelList again = parser.parse(f);
        // Had the count carried over from the first parse, these channels would be numbered 3 and
        // 4.
        assertEquals(1, again.getChannels().get(0).getChildren().get(0).getGroupIndex());
        assertEquals(2, again.getChannels().get(0).getChildren().get(1).getGroupIndex());
    }
}
