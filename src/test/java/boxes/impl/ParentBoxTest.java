/*
 * Builds little-endian RIFF-style byte arrays with small helpers, wraps them in a
 * ParsableByteArray and checks the box tree that ParentBox.parse returns. concat joins arrays.
 * chunk puts a four-character type and a little-endian length in front of a payload, and list
 * wraps children in a LIST chunk. The first test nests a list before a plain chunk, so parsing
 * must stop at the nested list's end and then carry on in the parent. The second test cuts the
 * reader's limit short inside the last chunk and uses a text-type stream.
 */
package boxes.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.media3.common.util.ParsableByteArray;

/** AVI LIST parsing on media3's ParsableByteArray (little-endian; each list ends at the reader's limit). */
@RunWith(RobolectricTestRunner.class) // media3's byte reader needs android.os.Build
public class ParentBoxTest {

    private static final int HDRL = 0x6c726468;
    private static final int STRL = 0x6c727473;

    @Test
    public void parsesHeaderListIntoChildBoxes() {
        // The nested strl list comes first: its limit must end it, and the parent's must come back.
        byte[] strl = concat(chunk("strh", fourcc("vids"), new byte[52]), chunk("strf", new byte[40]),
                chunk("strn", "video\0".getBytes(StandardCharsets.US_ASCII)));
        // The strl list comes first. strh is 8+4+52=64 bytes, strf is 8+40=48 and strn is 8+6=14,
        // so the list is 8+4+126=138 bytes and the whole body with avih (64) is 202.
        byte[] body = concat(list("strl", strl), chunk("avih", new byte[56]));

        ParentBox hdrl = ParentBox.parse(HDRL, reader(body));

        assertEquals(HDRL, hdrl.getType());
        // Only direct children are counted: the strl list and the avih chunk, which the test
        // expects as a MovieBox.
        assertEquals(2, hdrl.children.size());
        assertNotNull(hdrl.getChild(MovieBox.class));
        ParentBox stream = hdrl.getChild(ParentBox.class);
        assertEquals(STRL, stream.getType());
        assertEquals(3, stream.children.size());
        // A handler declared as vids is expected to give track type 2.
        assertEquals(2, stream.getChild(HandlerBox.class).getTrackType());
        assertNotNull(stream.getChild(TrackBox.class));
        assertNotNull(stream.getChild(SampleBox.class));
    }

    @Test
    public void stopsAtChildPastTheLimitAndKeepsFormatsOfMediaTracksOnly() {
        byte[] text = concat(chunk("strh", fourcc("txts"), new byte[52]), chunk("strf", new byte[8]));
        // 8 header bytes plus a declared length of 20, so 28 bytes in all.
        byte[] truncated = chunk("strn", new byte[20]);
        // The body is 92 (list of 80) + 64 + 28 = 184 bytes, and the limit below is set to 174.
        byte[] body = concat(list("strl", text), chunk("avih", new byte[56]), truncated);

        // The limit ends 10 bytes into the last chunk, so its length runs past it.
        ParsableByteArray reader = reader(body);
        // That leaves 18 bytes of the last chunk, 10 of them payload, which is short of its
        // declared 20.
        reader.setLimit(body.length - 10);
        ParentBox hdrl = ParentBox.parse(HDRL, reader);

        // The cut-off chunk is dropped rather than added as a partial child.
        assertEquals(2, hdrl.children.size());
        assertNull(hdrl.getChild(SampleBox.class));
        ParentBox stream = hdrl.getChild(ParentBox.class);
        assertEquals(3, stream.getChild(HandlerBox.class).getTrackType());
        // The strf chunk is present but yields no TrackBox for a track of type 3.
        assertNull(stream.getChild(TrackBox.class));
    }

    /**
     * reset makes the whole array readable, so each test's limit starts at the body's full length
     * unless it is moved.
     */
    private static ParsableByteArray reader(byte[] body) {
        ParsableByteArray reader = new ParsableByteArray();
        reader.reset(body, body.length);
        return reader;
    }

    private static byte[] fourcc(String type) {
        return type.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The length field counts only the joined payload, not the 8 bytes of type and length.
     */
    private static byte[] chunk(String type, byte[]... parts) {
        byte[] data = concat(parts);
        return concat(fourcc(type),
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array(), data);
    }

    /**
     * The list type sits inside the payload and is counted in the LIST length, so a list is 12
     * bytes larger than its children.
     */
    private static byte[] list(String listType, byte[] children) {
        return chunk("LIST", fourcc(listType), children);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
