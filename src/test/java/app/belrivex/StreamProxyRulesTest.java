package app.belrivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravovo.yunvd.utils.ByteRangeUtils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The byte/time rules of the proxy's seek bar and read-ahead, and its HTTP helpers. */
public class StreamProxyRulesTest {

    @Test
    public void byteMappingKeepsTheLeadingSlack() {
        long len = 15_050_000L;
        assertEquals(0L, ByteRangeUtils.progressToByte(0, len));
        assertEquals(10_050_000L, ByteRangeUtils.progressToByte(0.5, len));
        assertEquals(0.5f, ByteRangeUtils.byteToProgress(10_050_000L, len), 1e-6f);
        assertEquals(0f, ByteRangeUtils.byteToProgress(4_000_000L, len), 0f);
        assertEquals(1_000_000L, ByteRangeUtils.progressToByte(0.5, 2_000_000L));
        // The proxy's read-ahead budget is the same mapping, with the factor clamped to 0..1.
        assertEquals(10_050_000L, ProxyHttpUtils.calculateThrottleBudget(0.5, len));
        assertEquals(2_000_000L, ProxyHttpUtils.calculateThrottleBudget(0.5, 4_000_000L));
        assertEquals(0L, ProxyHttpUtils.calculateThrottleBudget(0, len));
        assertEquals(len, ProxyHttpUtils.calculateThrottleBudget(3, len));

        List<Map<String, Object>> maps = Arrays.asList(range(1_000_000, 2_000_000), range(0, 500_000),
                range(5, 5), Collections.singletonMap("startByte", 1L));
        List<ByteRangeUtils.Segment> spans = ByteRangeUtils.toRangeList(maps, 2_000_000);
        assertEquals(2, spans.size());
        assertEquals(0f, spans.get(0).start, 0f);
        assertEquals(0.25f, spans.get(0).end, 1e-6f);
        assertEquals(0.5f, spans.get(1).start, 1e-6f);
        assertEquals(1f, spans.get(1).end, 1e-6f);
    }

    @Test
    public void contiguityJoinsGapsUpTo589824Bytes() {
        List<long[]> ranges = Arrays.asList(new long[] {1_500_000, 2_000_000}, new long[] {0, 1_000_000},
                new long[] {2_600_000, 3_000_000});
        assertEquals(2_000_000L, ByteRangeUtils.findContiguousEnd(ranges, 0));
        assertTrue(ByteRangeUtils.isInAnyRange(999_999, ranges));
        assertFalse(ByteRangeUtils.isInAnyRange(1_000_000, ranges));
        // 3,000,000 bytes over 30 s: contiguous from 5 s up to byte 2,000,000 = 20 s.
        assertEquals(20.0, ByteRangeUtils.estimateBufferedEndSeconds(ranges, 3_000_000, 30, 5), 1e-3);
        assertTrue(ByteRangeUtils.hasEnoughBuffer(5, ranges, 3_000_000, 30, 10));
        assertFalse(ByteRangeUtils.hasEnoughBuffer(5, ranges, 3_000_000, 30, 20));
        assertFalse(ByteRangeUtils.hasEnoughBuffer(12, ranges, 3_000_000, 30, 0));
    }

    @Test
    public void mimeTypeFromMagicBytesThenFromTheName() {
        assertEquals("video/mp4", ProxyHttpUtils.detectMimeType(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        assertEquals("video/x-matroska", ProxyHttpUtils.detectMimeType(new byte[] {0x1a, 0x45, (byte) 0xdf, (byte) 0xa3}));
        assertEquals("video/mp2t", ProxyHttpUtils.detectMimeType(new byte[] {0x47, 1, 2}));
        assertEquals("video/x-flv", ProxyHttpUtils.detectMimeType("FLV\u0001".getBytes(StandardCharsets.US_ASCII)));
        assertNull(ProxyHttpUtils.detectMimeType(new byte[0]));
        assertEquals("video/x-matroska", ProxyHttpUtils.mimeTypeFor("http://h/a.mp4", "/cache/b.MKV"));
        assertEquals("video/mp2t", ProxyHttpUtils.mimeTypeFor("http://h/seg.ts", null));
        assertEquals("application/octet-stream", ProxyHttpUtils.mimeTypeFor("http://h/play?id=1", null));
    }

    @Test
    public void upstreamHeadersAreFiltered() {
        Map<String, String> in = new LinkedHashMap<>();
        in.put("Range", "bytes=0-");
        in.put("Host", "127.0.0.1");
        in.put("Connection", "keep-alive");
        in.put("Sec-Fetch-Mode", "cors");
        in.put("X-Source-Platform", "tv");
        in.put("X-Blank", " ");
        in.put("X-Name", "caf\u00e9");
        in.put("Cookie", "a=1");
        in.put("User-Agent", "Mozilla/5.0");
        in.put("Referer", "https://example.com/page");
        in.put("Origin", "https://badexample.com");
        Map<String, String> expected = new HashMap<>();
        expected.put("Cookie", "a=1");
        expected.put("User-Agent", "okhttp/4.12.0");
        expected.put("Referer", "https://example.com/page");
        assertEquals(expected, ProxyHttpUtils.buildUpstreamHeaders("https://cdn.example.com/v.mp4", in));

        // VLC agents and the listed hosts keep the client's own agent.
        assertEquals("VLC/3.0", ProxyHttpUtils.buildUpstreamHeaders("https://cdn.example.com/v",
                Collections.singletonMap("User-Agent", "VLC/3.0")).get("User-Agent"));
        assertEquals("Mozilla/5.0", ProxyHttpUtils.buildUpstreamHeaders("https://x.aliyundrive.net/v",
                Collections.singletonMap("User-Agent", "Mozilla/5.0")).get("User-Agent"));
    }

    private static Map<String, Object> range(long start, long end) {
        Map<String, Object> map = new HashMap<>();
        map.put("startByte", start);
        map.put("endByte", end);
        return map;
    }
}
