/*
 * Exercises the standalone helpers through their public calls: RC4 and RSA ciphers, ROT13, zlib
 * inflate, timestamp formatting, HMAC signing, the HTTP stack's request logging and the animation
 * factory. Each result is checked against a platform or JDK implementation, or against a value
 * worked out by hand. The tests share no state except the animation helper at the end, which
 * samples an animation's final frame.
 */
package com.dravovo.yunvd.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.util.Base64;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.net.AppHttpStack;
import app.net.HmacSigner;
import app.net.TextRequest;

/** The self-contained utilities, through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void rc4RoundTripsThroughHexAndBase64() throws Exception {
        String text = "节目单 programme list";
        // The hex form must hold only lowercase hex digits and must decrypt back with the same
        // key, including the non-ASCII part of the text.
        String hex = Rc4Cipher.rc4EncryptToHex(text, "secret");
        assertTrue(hex.matches("[0-9a-f]+"));
        assertEquals(text, Rc4Cipher.rc4DecryptHex(hex, "secret"));
        // The hand-written RC4 matches the platform's, which the Base64 path uses.
        Cipher rc4 = Cipher.getInstance("RC4");
        // The JDK's RC4 cipher serves as the reference: rc4EncryptToBytes must produce exactly its
        // output for the same key and text.
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("secret".getBytes(), "RC4"));
        byte[] encrypted = rc4.doFinal(text.getBytes());
        assertArrayEquals(encrypted, Rc4Cipher.rc4EncryptToBytes(text, "secret"));
        // The Base64 decrypt path is fed the reference ciphertext, so it is checked against bytes
        // it did not produce itself.
        assertEquals(text, Rc4Cipher.rc4DecryptBase64(Base64.encodeToString(encrypted, Base64.DEFAULT), "secret"));
        assertEquals(text, Rc4Cipher.rc4EncryptToHex(text, ""));
    }

    @Test
    public void rsaEncryptsAndDecryptsLongTextWithKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte RSA blocks; PKCS#1 v1.5 padding leaves at most 117 bytes
        // of plaintext per block.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        // 320 bytes split into 117 + 117 + 86 bytes, which is three blocks and 384 bytes of
        // ciphertext.
        String text = "0123456789abcdef".repeat(20); // 320 bytes: three blocks

        byte[] encrypted = Base64.decode(RsaCipher.rsaEncryptBase64(text, publicKey), Base64.DEFAULT);
        assertEquals(3 * 128, encrypted.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Each 128-byte block is decrypted on its own, so rsaEncryptBase64 must encrypt chunk by
        // chunk and not as one stream.
        for (int offset = 0; offset < encrypted.length; offset += 128) {
            plain.write(cipher.doFinal(encrypted, offset, 128));
        }
        assertEquals(text, plain.toString("UTF-8"));

        // Text signed with the private key is read back with the public one.
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The last chunk is clamped with Math.min. Here offset 234 leaves 86 bytes, so
        // rsaDecryptBase64 must cope with a short final block.
        for (int offset = 0; offset < bytes.length; offset += 117) {
            signed.write(cipher.doFinal(bytes, offset, Math.min(117, bytes.length - offset)));
        }
        assertEquals(text, RsaCipher.rsaDecryptBase64(
                Base64.encodeToString(signed.toByteArray(), Base64.DEFAULT), publicKey));
    }

    @Test
    public void rot13InflateTimestampAndHmac() throws Exception {
        assertEquals("Uryyb, Jbeyq! 123", Rot13Util.rot13("Hello, World! 123"));
        // ROT13 applied twice gives back the input; digits and punctuation pass through unchanged.
        assertEquals("Hello, World! 123", Rot13Util.rot13(Rot13Util.rot13("Hello, World! 123")));

        byte[] json = "{\"list\":[1,2,3]}".repeat(100).getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(json);
        deflater.finish();
        // The repeated JSON compresses well, so a buffer as long as the input is enough; deflate
        // returns how many bytes it actually wrote.
        byte[] compressed = new byte[json.length];
        int length = deflater.deflate(compressed);
        assertArrayEquals(json, InflateUtils.inflate(java.util.Arrays.copyOf(compressed, length)));
        // Bytes that are not a zlib stream must yield null rather than an exception.
        assertNull(InflateUtils.inflate(new byte[] {1, 2, 3, 4}));
        byte[] truncated = java.util.Arrays.copyOf(compressed, length / 2);
        // A stream cut in half runs on another thread with a 5 s limit. If inflate waited forever
        // for input that never comes, get would time out and the test would fail instead of
        // hanging.
        assertNull(CompletableFuture.supplyAsync(() -> InflateUtils.inflate(truncated)).get(5, TimeUnit.SECONDS));

        // 1700000000 s is 2023-11-14/15 in every time zone.
        assertEquals("2023-11", TimeUtils.formatTimestamp("1700000000", "yyyy-MM"));
        // A null pattern still formats. The test only requires that the output is 19 characters
        // long.
        assertEquals(19, TimeUtils.formatTimestamp("1700000000", null).length());
        // The literal text "null" is treated as no timestamp and gives an empty string.
        assertEquals("", TimeUtils.formatTimestamp("null", "yyyy"));

        // RFC 4231 test case 2.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                HmacSigner.hmacSha256Hex("what do ya want for nothing?", "Jefe"));
        // A null message gives an empty string instead of throwing.
        assertEquals("", HmacSigner.hmacSha256Hex(null, "Jefe"));
    }

    @Test
    public void netLoggerRedactsHeadersOfLoggedRequests() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing it straight away leaves a port where the
        // connection will be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TextRequest request = new TextRequest("http://127.0.0.1:" + closedPort + "/api/list", response -> { }, error -> { });
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", "Bearer abc");
        headers.put("Signature", "s1g");
        headers.put("DeviceId", "abcdef12");
        headers.put("Accept", "json");
        try {
            // The request is expected to fail on connect; the test only cares about what was
            // logged.
            new AppHttpStack().performRequest(request, headers);
        } catch (RuntimeException expected) {
            // Nothing listens on the port.
        }
        // Error delivery completes the request, and the first entry under the Net tag is then
        // read.
        request.deliverError(new VolleyError("refused"));

        String log = ShadowLog.getLogsForTag("Net").get(0).msg;
        assertTrue(log, log.startsWith("GET http://127.0.0.1:" + closedPort + "/api/list"));
        // authorization and Signature are fully masked, DeviceId keeps its last four characters,
        // and Accept is logged as is.
        assertTrue(log, log.contains("authorization=***") && log.contains("Signature=***")
                && log.contains("DeviceId=***ef12") && log.contains("Accept=json"));
        // Neither secret value may appear anywhere in the log line.
        assertTrue(log, !log.contains("abc") && !log.contains("s1g"));
    }

    @Test
    public void animationFactoryBuildsScaleAndTranslateAnimations() {
        AnimationFactory factory = new AnimationFactory();
        // Scale runs from 1 to 2 on x and from 1 to 3 on y over 300 ms.
        factory.setParams(1f, 2f, 1f, 3f, 300);
        Animation scale = factory.createScaleAnimation();
        assertEquals(300, scale.getDuration());
        assertTrue(scale.getFillAfter() && scale.getInterpolator() instanceof AccelerateInterpolator);
        float[] end = endValues(scale);
        assertEquals(2f, end[Matrix.MSCALE_X], 1e-4);
        assertEquals(3f, end[Matrix.MSCALE_Y], 1e-4);

        Animation fixed = factory.createFixedScaleAnimation(1f, 0.5f, 1f, 0.5f);
        // The fixed-scale and translate animations ignore setParams and take 400 ms.
        assertEquals(400, fixed.getDuration());
        assertEquals(0.5f, endValues(fixed)[Matrix.MSCALE_X], 1e-4);

        // Translation runs from 0 to 30 on x and from 0 to -20 on y, which shows up in the
        // matrix's translate cells.
        Animation translate = factory.createTranslateAnimation(0f, 30f, 0f, -20f);
        assertEquals(400, translate.getDuration());
        assertTrue(translate.getFillAfter() && translate.getInterpolator() instanceof DecelerateInterpolator);
        float[] moved = endValues(translate);
        assertEquals(30f, moved[Matrix.MTRANS_X], 1e-4);
        assertEquals(-20f, moved[Matrix.MTRANS_Y], 1e-4);
    }

    private static float[] endValues(Animation animation) {
        // initialize sets the view and parent sizes the animation resolves against. Starting at 0
        // makes time equal to the duration the last frame, where the interpolated fraction is 1.
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation(animation.getDuration(), transformation);
        float[] values = new float[9];
        // The 3x3 matrix is flattened in the order the Matrix.MSCALE_* and MTRANS_* indices
        // expect.
        transformation.getMatrix().getValues(values);
        return values;
    }
}
