package com.dravovo.yunvd.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class InflateUtils {
    /**
     * Decompresses zlib-format data in one pass. Returns null if decompression throws, for example
     * on corrupt or truncated input.
     */
    public static byte[] inflate(byte[] compressed) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Inflater decompresser = new Inflater();
        byte[] result = null;
        try {
            decompresser.setInput(compressed);
            byte[] buffer = new byte[256];
            while(!decompresser.finished()) {
                int resultLength = decompresser.inflate(buffer);
                // Truncated input, or input that needs a dictionary, can never finish.
                if (resultLength == 0 && !decompresser.finished()
                        && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("incomplete zlib data");
                }
                output.write(buffer, 0, resultLength);
            }
            result = output.toByteArray();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Frees the inflater's native memory whether or not decompression succeeded.
            decompresser.end();
        }
        return result;
    }
}
