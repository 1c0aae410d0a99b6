/*
 * Reads a subtitle file into a list of timed text cues sorted by start and then end time.
 * loadSubtitles reads a capped number of raw bytes, and parseSubtitles picks a text decoding: a
 * UTF-16 guess from byte patterns first, then UTF-8 and, for likely subtitle files, GB18030,
 * compared by replacement characters and a text score. parseByFormat then picks a parser from
 * content markers and the file extension: SSA dialogue lines, WebVTT, frame-numbered lines,
 * SubViewer-style time lines or numbered blocks. When a parser returns no cues, the next one is
 * tried. Every member is static and no state is shared between calls beyond constants.
 */
package app.subtitle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A static-only utility; the private constructor at the end blocks instances.
 */
public final class SubtitleParser {
    /**
     * Frame rates read from a rate line are kept only if strictly between 1 and 121, so 25 or 120
     * is accepted while 1 or 121 is ignored.
     */
    private static final int MAX_VALID_FPS_EXCLUSIVE = 121;
    private static final int MIN_VALID_FPS_EXCLUSIVE = 1;
    /**
     * About 23.976 frames per second (24000/1001), used for frame-based cues until a valid rate
     * line sets another value.
     */
    private static final double DEFAULT_FPS = 23.976023976023978;
    /**
     * Only the first 80 cues of a decoding are scored, so huge files cost a bounded amount of work
     * to compare.
     */
    private static final int MAX_SCORED_CUES = 80;
    /**
     * 12 × 1024 × 1024 bytes; readFileBytes stops reading once this size is reached.
     */
    private static final long MAX_FILE_BYTES = 12582912L;
    /**
     * One replacement character costs as much as 120 ASCII letters or digits earn, so any sign of
     * a bad decode outweighs plenty of readable text.
     */
    private static final int CORRUPTION_PENALTY = 120;
    private static final int CJK_SCORE = 2;
    /**
     * U+FFFD is the replacement character a decoder puts in place of malformed input, so this
     * count measures how badly a decoding failed.
     */
    private static int countReplacementChars(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == 65533) {
                n++;
            }
        }
        return n;
    }

    /**
     * Counts only ASCII letters and digits; accented or other non-ASCII letters add nothing.
     */
    private static int countAlphanumeric(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                n++;
            }
        }
        return n;
    }

    /**
     * Counts chars in the CJK Unified Ideographs, Extension A and Compatibility Ideographs blocks;
     * ideographs outside the BMP arrive as surrogate pairs and are not counted.
     */
    private static int countCjkChars(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 0x4E00 && c <= 0x9FFF)
                    || (c >= 0x3400 && c <= 0x4DBF)
                    || (c >= 0xF900 && c <= 0xFAFF)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Compares raw bytes at offset against an ASCII pattern, returning false if the pattern would
     * run past the array end. Bytes are signed, so any byte of 0x80 or above is negative and never
     * matches.
     */
    private static boolean matchesAsciiIgnoreCase(byte[] data, int offset, String ascii) {
        if (offset + ascii.length() > data.length) {
            return false;
        }
        for (int i = 0; i < ascii.length(); i++) {
            int expectedCode = ascii.charAt(i);
            int actual = data[offset + i];
            // Only lowercase pattern letters are case-insensitive: 'd' (100) accepts 100 or 100 −
            // 32 = 68 ('D'), while punctuation such as '[' must match exactly.
            if (expectedCode >= 'a' && expectedCode <= 'z') {
                if (actual != expectedCode && actual != expectedCode - ('a' - 'A')) {
                    return false;
                }
            } else if (actual != expectedCode) {
                return false;
            }
        }
        return true;
    }

    /**
     * Score = alphanumerics + 2 × CJK ideographs − 120 × replacement chars, summed over the
     * sampled cues; null or empty texts add nothing. Example: "Hi 你好" scores 2 + 4 = 6, and the
     * same text with one U+FFFD scores 6 − 120 = −114.
     */
    private static int scoreCues(List<SubtitleCue> cues) {
        int sample = Math.min(cues.size(), MAX_SCORED_CUES);
        int score = 0;
        for (int i = 0; i < sample; i++) {
            String t = cues.get(i).text;
            if (t == null || t.isEmpty()) {
                continue;
            }
            score -= countReplacementChars(t) * CORRUPTION_PENALTY;
            score += countCjkChars(t) * CJK_SCORE;
            score += countAlphanumeric(t);
        }
        return score;
    }

    /**
     * Orders by startMs and breaks ties by endMs, giving 0 only when both are equal.
     */
    private static int compareCues(SubtitleCue a, SubtitleCue b) {
        if (a.startMs != b.startMs) {
            return a.startMs < b.startMs ? -1 : (a.startMs == b.startMs ? 0 : 1);
        }
        return a.endMs < b.endMs ? -1 : (a.endMs == b.endMs ? 0 : 1);
    }

    /**
     * Matches an SRT-style range such as "00:01:02,5 --> 00:01:03,250": any number of hour digits,
     * two-digit minutes and seconds, a comma or dot, and 1–3 fraction digits. Groups 1–4 hold the
     * start and 5–8 the end.
     */
    private static final Pattern TIME_RANGE_PATTERN = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})");
    /**
     * One timestamp in the same shape, groups 1–4; used for SSA start and end fields.
     */
    private static final Pattern TIMESTAMP_PATTERN = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[\\.,](\\d{1,3})");
    /**
     * A frame-numbered line "{start}{end}text", where group 3 is everything after the second brace
     * pair.
     */
    private static final Pattern FRAME_PATTERN = Pattern.compile(
            "^\\s*\\{(\\d+)\\}\\{(\\d+)\\}(.*)$");

    /**
     * A frame line whose text is only digits and dots, such as "{1}{1}25.000", is read as a
     * frame-rate declaration rather than a cue.
     */
    private static final Pattern FPS_PATTERN = Pattern.compile(
            "^\\s*\\{\\d+\\}\\{\\d+\\}([\\d.]+)\\s*$");

    /**
     * A SubViewer time line such as "00:00:01.50,00:00:03.20" with exactly two fraction digits
     * (centiseconds), and nothing else on the line.
     */
    private static final Pattern SUBVIEWER_TIME_LINE_PATTERN = Pattern.compile(
            "^\\s*(\\d+):(\\d{2}):(\\d{2})[\\.,](\\d{2})\\s*,\\s*(\\d+):(\\d{2}):(\\d{2})[\\.,](\\d{2})\\s*$");

    /**
     * The initial buffer size clamps file.length() into [0, MAX_FILE_BYTES]. Because the cap is
     * checked after each 8192-byte write, the result can hold up to 8191 bytes past the cap.
     */
    private static byte[] readFileBytes(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(
                    (int) Math.min(Math.max(file.length(), 0L), MAX_FILE_BYTES));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                if (out.size() >= MAX_FILE_BYTES) {
                    break;
                }
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
    }

    /**
     * A byte-order mark decides first. Without one, zero bytes in the first 2048 are counted by
     * position parity, because ASCII text in UTF-16LE has its zero byte at odd offsets and in
     * UTF-16BE at even ones. Returns null for fewer than two bytes or no clear pattern, and the
     * caller then tries UTF-8.
     */
    private static Charset detectCharset(byte[] b) {
        if (b.length < 2) {
            return null;
        }
        int b0 = b[0] & 0xff;
        int b1 = b[1] & 0xff;
        if (b0 == 0xfe && b1 == 0xff) {
            return StandardCharsets.UTF_16BE;
        }
        if (b0 == 0xff && b1 == 0xfe) {
            return StandardCharsets.UTF_16LE;
        }
        int probe = Math.min(b.length, 2048);
        int evenZero = 0;
        int oddZero = 0;
        for (int i = 0; i < probe; i++) {
            if (b[i] != 0) {
                continue;
            }
            if ((i & 1) == 0) {
                evenZero++;
            } else {
                oddZero++;
            }
        }
        // A parity needs at least 24 zeros and more than three times the other's count. Example:
        // 100 odd zeros against 10 even gives 100 ≥ 24 and 100 > 30, so the guess is UTF-16LE.
        if (oddZero >= 24 && oddZero > evenZero * 3) {
            return StandardCharsets.UTF_16LE;
        }
        if (evenZero >= 24 && evenZero > oddZero * 3) {
            return StandardCharsets.UTF_16BE;
        }
        return null;
    }

    /**
     * Skips a UTF-8 BOM whatever the charset, and a UTF-16 BOM only when it matches the given
     * charset. The String constructor replaces malformed input with U+FFFD, which the scoring
     * later counts.
     */
    private static String decodeText(byte[] data, Charset charset) {
        int off = 0;
        if (data.length >= 3
                && (data[0] & 0xff) == 0xef
                && (data[1] & 0xff) == 0xbb
                && (data[2] & 0xff) == 0xbf) {
            off = 3;
        } else if (data.length >= 2
                && ((charset.equals(StandardCharsets.UTF_16BE)
                && (data[0] & 0xff) == 0xfe
                && (data[1] & 0xff) == 0xff)
                || (charset.equals(StandardCharsets.UTF_16LE)
                && (data[0] & 0xff) == 0xff
                && (data[1] & 0xff) == 0xfe))) {
            off = 2;
        }
        return new String(data, off, data.length - off, charset);
    }

    /**
     * Accepts "h:m:s[.frac]" or "m:s[.frac]", with a comma read as a dot, and returns −1 when the
     * input is empty, has no colon or does not parse. Example: "01:02:03.5" gives (3600 + 120 + 3)
     * × 1000 + 500 = 3723500, and "02:03,25" gives 123 × 1000 + 250 = 123250.
     */
    private static long parseTimeToMillis(String raw) {
        if (raw == null || raw.isEmpty()) {
            return -1L;
        }
        int colonCount = 0;
        for (int i = 0; i < raw.length(); i++) {
            if (raw.charAt(i) == ':') {
                colonCount++;
            }
        }
        long h = 0L;
        long m;
        long sec;
        long ms = 0L;
        if (colonCount >= 2) {
            int c1 = raw.indexOf(':');
            int c2 = raw.indexOf(':', c1 + 1);
            try {
                h = Long.parseLong(raw.substring(0, c1));
                m = Long.parseLong(raw.substring(c1 + 1, c2));
                String rest = raw.substring(c2 + 1).replace(',', '.');
                int dot = rest.indexOf('.');
                if (dot < 0) {
                    sec = Long.parseLong(rest);
                } else {
                    sec = Long.parseLong(rest.substring(0, dot));
                    ms = parseFraction(rest.substring(dot + 1));
                }
            } catch (Exception e) {
                return -1L;
            }
        } else if (colonCount == 1) {
            int c1 = raw.indexOf(':');
            try {
                m = Long.parseLong(raw.substring(0, c1));
                String rest = raw.substring(c1 + 1).replace(',', '.');
                int dot = rest.indexOf('.');
                if (dot < 0) {
                    sec = Long.parseLong(rest);
                } else {
                    sec = Long.parseLong(rest.substring(0, dot));
                    ms = parseFraction(rest.substring(dot + 1));
                }
            } catch (Exception e) {
                return -1L;
            }
        } else {
            return -1L;
        }
        return (h * 3600L + m * 60L + sec) * 1000L + ms;
    }

    /**
     * Line endings are unified first so that "\r\n", "\r" and "\n" all split the same way. Only
     * lines starting with "Dialogue:" (any case) become cues; Format, Style and Comment lines are
     * ignored.
     */
    private static List<SubtitleCue> parseSsaDialogues(String content) {
        List<SubtitleCue> cues = new ArrayList<SubtitleCue>();
        String normalized = content.replace("\r\n", "\n").replace("\r", "\n");
        String[] lines = normalized.split("\n");
        for (String line : lines) {
            line = line.trim();
            // Lines shorter than 12 characters are skipped even when they carry the prefix.
            if (line.length() < 12 || !line.regionMatches(true, 0, "Dialogue:", 0, 9)) {
                continue;
            }
            // The prefix was just matched, so this first colon is the one ending "Dialogue".
            int colon = line.indexOf(':');
            String body = line.substring(colon + 1).trim();
            SubtitleCue cue = parseDialogueLine(body);
            if (cue != null) {
                cues.add(cue);
            }
        }
        return cues;
    }
    /**
     * Fields are cut at comma positions: start lies between the first and second comma and end
     * between the second and third. Example: "0,0:00:01.00,0:00:02.50,Default,,0,0,0,,Hello" has
     * nine commas, so its start is 1000 ms, its end is 2500 ms and its text is "Hello".
     */
    private static SubtitleCue parseDialogueLine(String body) {
        List<Integer> commas = new ArrayList<Integer>();
        for (int i = 0; i < body.length(); i++) {
            if (body.charAt(i) == ',') {
                commas.add(i);
            }
        }
        // Fewer than eight commas cannot hold the fields before the text.
        if (commas.size() < 8) {
            return null;
        }
        String startToken = body.substring(commas.get(0) + 1, commas.get(1)).trim();
        String endToken = body.substring(commas.get(1) + 1, commas.get(2)).trim();
        long start = parseSsaTimestamp(startToken);
        long end = parseSsaTimestamp(endToken);
        if (start < 0 || end < 0 || end < start) {
            return null;
        }
        int textFrom;
        // With nine or more commas the text starts after the ninth; with exactly eight it starts
        // after the eighth.
        if (commas.size() >= 9) {
            textFrom = commas.get(8) + 1;
        } else {
            textFrom = commas.get(7) + 1;
        }
        String text = body.substring(textFrom);
        text = cleanText(text);
        if (text.isEmpty()) {
            return null;
        }
        return new SubtitleCue(start, end, text);
    }
    /**
     * Turns \N and \n into line breaks and \h into a space, then removes {…} override blocks. The
     * second break pass catches sequences that only touch once a block is gone. Example:
     * "{\i1}Hi\Nthere" becomes "Hi", a line break, then "there".
     */
    private static String cleanText(String raw) {
        String s = raw.replace("\\N", "\n").replace("\\n", "\n").replace("\\h", " ");
        s = s.replaceAll("\\{[^}]*\\}", "");
        s = s.replaceAll("\\\\[Nn]", "\n");
        return s.trim();
    }

    /**
     * Uses find, so extra characters around the timestamp are tolerated. The fraction is scaled by
     * its length: two digits are centiseconds (×10), three are milliseconds and one digit is
     * tenths (×100), so "0:00:01.5" gives 1500.
     */
    private static long parseSsaTimestamp(String raw) {
        Matcher m = TIMESTAMP_PATTERN.matcher(raw.trim());
        if (!m.find()) {
            return -1L;
        }
        long hour = Long.parseLong(m.group(1));
        long min = Long.parseLong(m.group(2));
        long sec = Long.parseLong(m.group(3));
        long fracDigits = Integer.parseInt(m.group(4));
        long ms = m.group(4).length() == 2 ? fracDigits * 10L
                : (m.group(4).length() == 3 ? fracDigits : fracDigits * 100L);
        return ((hour * 60L + min) * 60L + sec) * 1000L + ms;
    }

    /**
     * Groups g to g+3 hold hours, minutes, seconds and centiseconds, so "00:00:03.20" gives 3 ×
     * 1000 + 20 × 10 = 3200.
     */
    private static long parseSubViewerTime(Matcher m, int g) {
        long h = Long.parseLong(m.group(g));
        long min = Long.parseLong(m.group(g + 1));
        long sec = Long.parseLong(m.group(g + 2));
        long cs = Long.parseLong(m.group(g + 3));
        return ((h * 60L + min) * 60L + sec) * 1000L + cs * 10L;
    }

    private static long parseMatchedTime(Matcher m, int g) {
        long h = Long.parseLong(m.group(g));
        long min = Long.parseLong(m.group(g + 1));
        long sec = Long.parseLong(m.group(g + 2));
        long frac = parseFraction(m.group(g + 3));
        return ((h * 60L + min) * 60L + sec) * 1000L + frac;
    }

    /**
     * Scales a fraction string to milliseconds: "5" gives 500, "25" gives 250, "250" gives 250 and
     * "2500" gives 2500 / 10 = 250. An empty string gives 0, and non-digits throw
     * NumberFormatException.
     */
    private static long parseFraction(String d) {
        if (d == null || d.isEmpty()) {
            return 0L;
        }
        int len = d.length();
        long v = Long.parseLong(d);
        if (len >= 3) {
            return v / (long) Math.pow(10, len - 3);
        }
        return v * (long) Math.pow(10, 3 - len);
    }

    /**
     * Header, NOTE, STYLE, REGION, Kind and Language lines are skipped, and a cue identifier line
     * is passed over because it has no parsable range. Each timing line starts a cue whose text is
     * the following non-blank lines with tags removed. A cue is kept only with non-empty text and
     * end ≥ start.
     */
    private static List<SubtitleCue> parseWebVtt(String content) {
        List<SubtitleCue> cues = new ArrayList<SubtitleCue>();
        String[] lines = content.replace("\r\n", "\n").replace("\r", "\n").split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            String lower = line.toLowerCase(Locale.US);
            if (line.isEmpty()
                    || lower.startsWith("webvtt") || lower.startsWith("note")
                    || lower.startsWith("style") || lower.startsWith("region")
                    || lower.startsWith("kind:") || lower.startsWith("language:")) {
                continue;
            }
            long[] range = parseCueTiming(line);
            // Falls back to the SRT-style pattern when the arrow split cannot parse both sides.
            if (range == null) {
                Matcher tm = TIME_RANGE_PATTERN.matcher(line);
                if (!tm.find()) {
                    continue;
                }
                range = new long[]{parseMatchedTime(tm, 1), parseMatchedTime(tm, 5)};
            }
            long start = range[0];
            long end = range[1];
            // Moves to the first text line. The inner loop stops on the blank separator, which the
            // outer loop's increment then passes.
            i++;
            StringBuilder sb = new StringBuilder();
            while (i < lines.length && lines[i].trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(stripHtmlTags(lines[i].trim()));
                i++;
            }
            if (sb.length() > 0 && end >= start) {
                cues.add(new SubtitleCue(start, end, sb.toString()));
            }
        }
        return cues;
    }

    /**
     * The end token is cut at its first whitespace so that cue settings are dropped. Example:
     * "00:01.000 --> 00:04.000 line:0" gives {1000, 4000}. Returns null when either side fails to
     * parse.
     */
    private static long[] parseCueTiming(String line) {
        int arrow = line.indexOf("-->");
        if (arrow < 0) {
            return null;
        }
        String startToken = line.substring(0, arrow).trim();
        String endToken = line.substring(arrow + 3).trim();
        int cut = 0;
        while (cut < endToken.length() && !Character.isWhitespace(endToken.charAt(cut))) {
            cut++;
        }
        if (cut > 0) {
            endToken = endToken.substring(0, cut);
        }
        long start = parseTimeToMillis(startToken);
        long end = parseTimeToMillis(endToken.trim());
        if (start < 0 || end < 0) {
            return null;
        }
        return new long[]{start, end};
    }

    /**
     * Removes anything between angle brackets, such as <i> or <c.yellow>; entities like &amp; are
     * left as they are.
     */
    private static String stripHtmlTags(String s) {
        return s.replaceAll("<[^>]+>", "");
    }


    /**
     * Reads frame-numbered lines in one pass, so a rate line changes the rate only for the lines
     * after it. Times are frame × 1000 / fps, truncated: at 25 fps "{50}{100}Hi" gives 2000 to
     * 4000 ms. A "|" in the text becomes a line break.
     */
    private static List<SubtitleCue> parseFrameBased(String content) {
        List<SubtitleCue> cues = new ArrayList<SubtitleCue>();
        String normalized = content.replace("\r\n", "\n").replace("\r", "\n");
        String[] lines = normalized.split("\n");
        double fps = DEFAULT_FPS;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher fpsMatcher = FPS_PATTERN.matcher(line);
            if (fpsMatcher.matches()) {
                try {
                    double parsed = Double.parseDouble(fpsMatcher.group(1));
                    if (parsed > MIN_VALID_FPS_EXCLUSIVE
                            && parsed < MAX_VALID_FPS_EXCLUSIVE) {
                        fps = parsed;
                    }
                } catch (NumberFormatException e) {
                    // keep current fps
                }
                // A rate line never becomes a cue, even when its value is out of range and
                // ignored.
                continue;
            }
            Matcher m = FRAME_PATTERN.matcher(line);
            if (!m.find()) {
                continue;
            }
            long startFrame;
            long endFrame;
            String text;
            try {
                startFrame = Long.parseLong(m.group(1));
                endFrame = Long.parseLong(m.group(2));
                text = m.group(3).trim();
                text = text.replace("|", "\n");
            } catch (NumberFormatException e) {
                continue;
            }
            if (text.isEmpty()) {
                continue;
            }
            long startMs = (long) (startFrame * 1000.0 / fps);
            long endMs = (long) (endFrame * 1000.0 / fps);
            if (endMs < startMs) {
                continue;
            }
            cues.add(new SubtitleCue(startMs, endMs, text));
        }
        return cues;
    }
    /**
     * Splits at runs of blank lines into SRT-style blocks: an optional numeric index line, a time
     * range, then text lines. Blocks with fewer than two lines, no range, a reversed range or no
     * text are skipped. Text is trimmed but not tag-stripped.
     */
    private static List<SubtitleCue> parseBlocks(String content) {
        List<SubtitleCue> cues = new ArrayList<SubtitleCue>();
        String normalized = content.replace("\r\n", "\n").replace("\r", "\n");
        String[] blocks = normalized.split("\n\n+");
        for (String block : blocks) {
            block = block.trim();
            String[] lines = block.split("\n");
            if (lines.length < 2) {
                continue;
            }
            int timeIndex = 0;
            if (lines[0].trim().matches("\\d+")) {
                timeIndex = 1;
            }
            if (timeIndex >= lines.length) {
                continue;
            }
            // Uses find, so trailing content after the range on that line is allowed.
            Matcher tm = TIME_RANGE_PATTERN.matcher(lines[timeIndex]);
            if (!tm.find()) {
                continue;
            }
            long start = parseMatchedTime(tm, 1);
            long end = parseMatchedTime(tm, 5);
            if (end < start) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = timeIndex + 1; i < lines.length; i++) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(lines[i].trim());
            }
            if (sb.length() == 0) {
                continue;
            }
            cues.add(new SubtitleCue(start, end, sb.toString()));
        }
        return cues;
    }


    /**
     * Reads SubViewer-style cues: a time line followed by text lines up to a blank line or the
     * next time line. Lines starting with "[" (header tags) or "{" are skipped before any time
     * match is tried.
     */
    private static List<SubtitleCue> parseRangeLines(String content) {
        List<SubtitleCue> cues = new ArrayList<SubtitleCue>();
        String normalized = content.replace("\r\n", "\n").replace("\r", "\n");
        String[] lines = normalized.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty() || line.startsWith("[") || line.startsWith("{")) {
                continue;
            }
            Matcher m = SUBVIEWER_TIME_LINE_PATTERN.matcher(line);
            if (!m.find()) {
                continue;
            }
            long start = parseSubViewerTime(m, 1);
            long end = parseSubViewerTime(m, 5);
            i++;
            StringBuilder sb = new StringBuilder();
            while (i < lines.length) {
                String next = lines[i];
                if (next.trim().isEmpty()) {
                    break;
                }
                if (SUBVIEWER_TIME_LINE_PATTERN.matcher(next.trim()).matches()) {
                    break;
                }
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(next.trim());
                i++;
            }
            if (sb.length() > 0 && end >= start) {
                cues.add(new SubtitleCue(start, end, sb.toString()));
            }
        }
        return cues;
    }

    /**
     * Tries parsers in a fixed order and moves on only when one returns no cues. SSA is tried when
     * its markers appear anywhere (any case); WebVTT when the text starts with "WEBVTT"
     * (case-sensitive) or the name ends in .vtt. A .sub file tries frame lines, then range lines,
     * then blocks. All files end with blocks, then frame lines, and the range-line result is
     * returned even when empty.
     */
    private static List<SubtitleCue> parseByFormat(String normalized, String lowerName) {
        if (normalized == null || normalized.trim().isEmpty()) {
            // Empty or whitespace-only text yields an empty, modifiable list.
            return new ArrayList<SubtitleCue>();
        }
        String trimmed = normalized.trim();
        String lower = trimmed.toLowerCase(Locale.US);
        if (lower.startsWith("[script info]") || lower.contains("[events]") || lower.contains("dialogue:")) {
            List<SubtitleCue> ssa = parseSsaDialogues(normalized);
            if (!ssa.isEmpty()) {
                return ssa;
            }
        }
        if (trimmed.startsWith("WEBVTT") || lowerName.endsWith(".vtt")) {
            List<SubtitleCue> vtt = parseWebVtt(normalized);
            if (!vtt.isEmpty()) {
                return vtt;
            }
        }
        if (lowerName.endsWith(".sub")) {
            if (hasFrameBasedLines(normalized)) {
                List<SubtitleCue> listSub = parseFrameBased(normalized);
                if (!listSub.isEmpty()) {
                    return listSub;
                }
            }
            List<SubtitleCue> rangeSub = parseRangeLines(normalized);
            if (!rangeSub.isEmpty()) {
                return rangeSub;
            }
            List<SubtitleCue> blocksSub = parseBlocks(normalized);
            if (!blocksSub.isEmpty()) {
                return blocksSub;
            }
        }
        List<SubtitleCue> blocks = parseBlocks(normalized);
        if (!blocks.isEmpty()) {
            return blocks;
        }
        if (hasFrameBasedLines(normalized)) {
            return parseFrameBased(normalized);
        }
        return parseRangeLines(normalized);
    }

    /**
     * Needs at least two matching lines among the first 80; a frame-rate line also matches and
     * counts as one. The lines are not trimmed, but the pattern allows leading whitespace.
     */
    private static boolean hasFrameBasedLines(String content) {
        String[] lines = content.replace("\r\n", "\n").replace("\r", "\n").split("\n");
        int hits = 0;
        int probe = Math.min(lines.length, 80);
        for (int i = 0; i < probe; i++) {
            if (FRAME_PATTERN.matcher(lines[i]).matches()) {
                hits++;
                if (hits >= 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works on raw bytes so that it can run before any decoding; it finds ASCII markers only in
     * single-byte-compatible encodings such as UTF-8 or GB18030, not in UTF-16. "dialogue:" is
     * searched from any of the first 4096 offsets, but the section headers only at offset 0.
     */
    private static boolean isSsaData(byte[] data) {
        int scan = Math.min(data.length, 4096);
        for (int i = 0; i < scan; i++) {
            if ((data[i] == 'D' || data[i] == 'd')
                    && matchesAsciiIgnoreCase(data, i, "dialogue:")) {
                return true;
            }
        }
        return matchesAsciiIgnoreCase(data, 0, "[script info]")
                || matchesAsciiIgnoreCase(data, 0, "[events]");
    }

    /**
     * Order matters. A UTF-16 guess is tried first and is kept only if it yields cues. Otherwise
     * the bytes are parsed as both UTF-8 and GB18030; clean UTF-8 is kept, else when both give cues
     * the higher score wins. A tie keeps UTF-8 because the comparison is strict.
     */
    private static List<SubtitleCue> parseSubtitles(byte[] data, String lowerName) {
        // Most 8-bit text gets null here and goes straight to the UTF-8 attempt.
        Charset detected = detectCharset(data);
        if (detected != null) {
            List<SubtitleCue> detectedCues =
                    parseByFormat(decodeText(data, detected), lowerName);
            // A UTF-16 guess with no cues is dropped, and the same bytes are retried as UTF-8.
            if (!detectedCues.isEmpty()) {
                return detectedCues;
            }
        }

        List<SubtitleCue> utf8Cues =
                parseByFormat(decodeText(data, StandardCharsets.UTF_8), lowerName);
        // GB18030 is tried only when the bytes carry SSA markers or the name has one of these
        // extensions; otherwise gbCues stays empty and the UTF-8 result is returned as it is.
        boolean tryGb = isSsaData(data) || lowerName.endsWith(".ass")
                || lowerName.endsWith(".ssa") || lowerName.endsWith(".sub")
                || lowerName.endsWith(".srt") || lowerName.endsWith(".vtt");
        List<SubtitleCue> gbCues = Collections.emptyList();
        if (tryGb) {
            gbCues = parseByFormat(
                    decodeText(data, Charset.forName("GB18030")), lowerName);
        }
        if (utf8Cues.isEmpty()) {
            // When UTF-8 gives no cues, the GB18030 result is returned even if it is also empty.
            return gbCues;
        }
        if (gbCues.isEmpty()) {
            return utf8Cues;
        }
        // UTF-8 text without a replacement character is kept: GB18030 reads its three-byte
        // ideographs as more (wrong) ones, which would outscore it
        int utf8Corrupt = 0;
        // Replacement characters are counted over every UTF-8 cue, while scoreCues looks only at
        // the first 80.
        for (SubtitleCue cue : utf8Cues) {
            utf8Corrupt += cue.text == null ? 0 : countReplacementChars(cue.text);
        }
        if (utf8Corrupt == 0) {
            return utf8Cues;
        }
        // pick the decoding whose text looks least corrupted
        int utf8Score = scoreCues(utf8Cues);
        // Example: UTF-8 with 200 alphanumerics and 3 replacement chars scores 200 − 360 = −160,
        // while GB18030 with 200 alphanumerics and 10 ideographs scores 220, so the GB18030 cues
        // are returned.
        return scoreCues(gbCues) > utf8Score ? gbCues : utf8Cues;
    }

    /**
     * The public entry point. An empty file yields Collections.emptyList(), which cannot be
     * modified. Opening or reading errors are thrown as IOException. The lowercased file name is
     * used only for extension checks.
     */
    public static List<SubtitleCue> loadSubtitles(File file) throws IOException {
        byte[] data = readFileBytes(file);
        if (data.length == 0) {
            return Collections.emptyList();
        }

        String lowerName = file.getName().toLowerCase(Locale.US);
        List<SubtitleCue> parsed = parseSubtitles(data, lowerName);
        // Collections.sort is stable, so cues with equal start and end keep their parsed order.
        Collections.sort(parsed, new Comparator<SubtitleCue>() {
            @Override
            public int compare(SubtitleCue a, SubtitleCue b) {
                return compareCues(a, b);
            }
        });
        return parsed;
    }

    private SubtitleParser() {
    }
}
