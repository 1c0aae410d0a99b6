/*
 * Writes subtitle text in a chosen charset to a temporary file whose extension names the format,
 * loads it with SubtitleParser.loadSubtitles, and checks each cue's start and end in milliseconds
 * and its text. The tests cover SRT, WebVTT, ASS, and both MicroDVD and SubViewer under .sub, plus
 * sorting by time, input with no cues, and guessing the text encoding.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubtitleParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<SubtitleCue> load(String name, String text, String charset) throws Exception {
        File file = tmp.newFile(name);
        // The charset parameter lets a test produce GB18030 or UTF-16LE bytes as well as UTF-8.
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        return SubtitleParser.loadSubtitles(file);
    }

    private static void assertCue(SubtitleCue cue, long start, long end, String text) {
        assertEquals(start, cue.startMs);
        assertEquals(end, cue.endMs);
        assertEquals(text, cue.text);
    }

    @Test
    public void parsesEachTextFormatSortedByTime() throws Exception {
        // Cue 2 comes before cue 1 in the file but after it in the result, which is ordered by
        // start time; a two-line cue is joined with a newline.
        List<SubtitleCue> srt = load("a.srt", "2\n00:00:03,000 --> 00:00:04,500\n第二句\n\n1\n00:00:01,250 --> 00:00:02,000\n第一句\n第二行\n", "UTF-8");
        assertEquals(2, srt.size());
        assertCue(srt.get(0), 1250, 2000, "第一句\n第二行");
        assertCue(srt.get(1), 3000, 4500, "第二句");

        // The timestamp carries no hours and is followed by cue settings, and the italic tags are
        // expected to be stripped from the text.
        List<SubtitleCue> vtt = load("a.vtt", "WEBVTT\n\n00:01.000 --> 00:02.500 align:start\n<i>Hello</i>\n", "UTF-8");
        assertCue(vtt.get(0), 1000, 2500, "Hello");

        // The Dialogue line's fields follow the Format line, and because Text is the last field
        // its comma is kept; 0:00:01.50 is in centiseconds, giving 1500 ms.
        List<SubtitleCue> ass = load("a.ass", "[Script Info]\n\n[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:01.50,0:00:03.00,Default,,0,0,0,,{\\b1}一,二{\\b0}\n", "UTF-8");
        assertEquals(1, ass.size());
        assertEquals(1500, ass.get(0).startMs);
        assertEquals(3000, ass.get(0).endMs);
        assertTrue(ass.get(0).text, ass.get(0).text.contains("一,二") && !ass.get(0).text.contains("{"));

        // MicroDVD: frames at the declared 25 fps.
        List<SubtitleCue> microDvd = load("a.sub", "{1}{1}25\n{25}{50}one\n{75}{100}two\n", "UTF-8");
        // The {1}{1}25 line sets the frame rate and yields no cue, so two cues remain.
        assertEquals(2, microDvd.size());
        // Frame 25 at 25 fps is 1000 ms and frame 50 is 2000 ms.
        assertCue(microDvd.get(0), 1000, 2000, "one");

        // SubViewer: centisecond time ranges.
        List<SubtitleCue> subViewer = load("b.sub", "[INFORMATION]\n00:00:01.50,00:00:02.00\nline\n", "UTF-8");
        assertCue(subViewer.get(0), 1500, 2000, "line");

        // An empty file and a file with no timing line both give an empty list.
        assertTrue(load("empty.srt", "", "UTF-8").isEmpty());
        assertTrue(load("noise.srt", "no timing here\n", "UTF-8").isEmpty());
    }

    @Test
    public void guessesTheEncoding() throws Exception {
        String srt = "1\n00:00:01,000 --> 00:00:02,000\n第一句字幕\n";
        // GB18030 bytes with no byte-order mark still decode to the right characters.
        assertEquals("第一句字幕", load("gb.srt", srt, "GB18030").get(0).text);
        // The U+FEFF written in UTF-16LE becomes a little-endian byte-order mark, and it does not
        // appear in the cue text.
        assertEquals("第一句字幕", load("u16.srt", "\uFEFF" + srt, "UTF-16LE").get(0).text);
        // GB18030 reads UTF-8 ideographs as more CJK characters; clean UTF-8 must still win
        assertEquals("中文字幕测试", load("u8b.srt", srt.replace("第一句字幕", "中文字幕测试"), "UTF-8").get(0).text);
    }
}
