/*
 * Saves a file posted to the server and then blocks the request thread until an install result
 * comes back. handle calls save, which reads the body byte by byte through readLine and copyUntil
 * and writes the file into the cache folder "upload". handle then sends message 1001 with the path
 * to the handler and waits on this object until sendResult stores the reply JSON and wakes it, or
 * until three minutes pass. waitingResult is public and static, so other code can see whether an
 * upload is waiting for its result.
 */
package com.dravovo.yunvd.utils;

import android.content.Context;
import android.os.Handler;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * /upload.action of the push-install server: saves the APK that a phone posts (multipart/form-data
 * as the upload page sends it, or the file itself as the body), hands its path to the server's
 * handler (what 1001) and holds the reply until sendResult gives the install result.
 */
public class UploadHandler implements HttpRequestHandler {
    public static volatile boolean waitingResult = false;
    private static final long RESULT_TIMEOUT_MS = 3 * 60 * 1000L;
    private static final String FAILED = "{\"installation\":false}";

    private final Handler handler;
    private final Context context;
    /**
     * Reply JSON from sendResult, guarded by this object's monitor and cleared before each new
     * upload is announced.
     */
    private String result;

    public UploadHandler(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext)
            throws HttpException, IOException {
        File apk = null;
        if (request instanceof HttpEntityEnclosingRequest) {
            Header type = request.getFirstHeader("Content-Type");
            // BufferedInputStream keeps the single-byte reads in save, readLine and copyUntil from
            // hitting the entity stream one byte at a time.
            try (InputStream in = new BufferedInputStream(((HttpEntityEnclosingRequest) request).getEntity().getContent())) {
                apk = save(in, type == null ? "" : type.getValue());
            }
        }
        // A request without a body, or a body that holds no usable file, ends here with 400 and
        // the failure JSON.
        if (apk == null) {
            response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
            response.setEntity(new StringEntity(FAILED, ContentType.APPLICATION_JSON));
            return;
        }
        String reply;
        synchronized (this) {
            // Clearing before the message means a result left over from an earlier upload does not
            // count for this one.
            result = null;
            waitingResult = true;
            // sendResult blocks until wait() releases the monitor, and the loop checks result
            // before and after every wait, so an early result is not missed.
            handler.obtainMessage(1001, apk.getAbsolutePath()).sendToTarget();
            long deadline = System.currentTimeMillis() + RESULT_TIMEOUT_MS;
            long left;
            // The time left is recomputed each round, so after a spurious wakeup only the
            // remainder is waited: woken after 60 s, the next wait is 120 s.
            while (result == null && (left = deadline - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    // An interrupt stops the waiting; the reply is then FAILED unless a result had
                    // already arrived.
                    break;
                }
            }
            reply = result != null ? result : FAILED;
            waitingResult = false;
        }
        response.setEntity(new StringEntity(reply, ContentType.APPLICATION_JSON));
    }

    /**
     * Stores the result even when no upload is waiting; the next handle call clears it.
     */
    public synchronized void sendResult(String json) {
        result = json;
        notifyAll();
    }

    /** Saves the uploaded file in the cache folder "upload"; null when the body holds no file. */
    private File save(InputStream in, String contentType) throws IOException {
        File dir = new File(context.getCacheDir(), "upload");
        dir.mkdirs();
        int at = contentType.indexOf("boundary=");
        // Anything that is not multipart with a boundary is taken as the raw file and saved as
        // upload.apk; an empty body gives null.
        if (!contentType.startsWith("multipart/") || at < 0) {
            File file = new File(dir, "upload.apk");
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return file.length() > 0 ? file : null;
        }
        // For boundary="abc"; charset=x this leaves abc: the text after boundary=, up to the next
        // ';', trimmed and unquoted.
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        // Each part's data ends at CR LF followed by --boundary; ISO-8859-1 maps each char to
        // exactly one byte.
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String line;
        // Skips the preamble up to the first boundary line; a stream without one leaves line null,
        // so the loop below does not run and null is returned.
        do {
            line = readLine(in);
        } while (line != null && !line.equals("--" + boundary));
        while (line != null) {
            String fileName = null;
            // Reads the part headers up to the blank line; only a Content-Disposition header that
            // contains filename= names a file.
            while ((line = readLine(in)) != null && line.length() > 0) {
                int name = line.toLowerCase().startsWith("content-disposition") ? line.indexOf("filename=") : -1;
                if (name >= 0) {
                    fileName = line.substring(name + "filename=".length()).split(";")[0].replace("\"", "").trim();
                }
            }
            if (line == null) {
                return null;
            }
            if (fileName == null) {
                // Parts without a filename, such as plain form fields, are read past and dropped.
                copyUntil(in, delimiter, null);
            } else {
                // Keeps the last path segment and replaces every other character with '_':
                // C:\dir\my app.apk becomes my_app.apk. An empty name, or one that starts with
                // '.', falls back to upload.apk.
                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1)
                        .replaceAll("[^A-Za-z0-9._-]", "_");
                File file = new File(dir, fileName.length() == 0 || fileName.startsWith(".") ? "upload.apk" : fileName);
                boolean complete;
                try (OutputStream out = new FileOutputStream(file)) {
                    complete = copyUntil(in, delimiter, out);
                }
                // Only the first file part is saved; a stream that ends before its delimiter, or
                // an empty file, gives null.
                return complete && file.length() > 0 ? file : null;
            }
            // After a delimiter comes either an empty line before the next part or "--" closing
            // the body, so reaching the closing marker without a file gives null.
            line = readLine(in);
            if (line == null || line.startsWith("--")) {
                return null;
            }
        }
        return null;
    }

    /**
     * Copies bytes to out (null: drops them) until the delimiter, which is consumed; false when the
     * stream ends first. The delimiter starts with CR and holds no other CR, so a failed partial
     * match never hides the start of a real one.
     */
    private static boolean copyUntil(InputStream in, byte[] delimiter, OutputStream out) throws IOException {
        OutputStream sink = out != null ? new BufferedOutputStream(out, 64 * 1024) : new OutputStream() {
            @Override
            public void write(int b) {
            }
        };
        int matched = 0;
        int c;
        while ((c = in.read()) >= 0) {
            if (c == delimiter[matched]) {
                if (++matched == delimiter.length) {
                    sink.flush();
                    return true;
                }
                continue;
            }
            // On a mismatch, the bytes matched so far are data and are written out, and the
            // current byte may begin a new match: with delimiter CR LF --b, the input CR CR LF --b
            // writes the first CR and matches the rest.
            sink.write(delimiter, 0, matched);
            matched = 0;
            if (c == delimiter[0]) {
                matched = 1;
            } else {
                sink.write(c);
            }
        }
        sink.flush();
        return false;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            line.write(c);
        }
        // Null only when the stream ended before any byte was read; a last line without '\n' is
        // still returned.
        if (c < 0 && line.size() == 0) {
            return null;
        }
        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }
}
