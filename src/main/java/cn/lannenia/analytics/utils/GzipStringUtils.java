/*
 * Compresses a string by encoding it in the given charset, gzipping the bytes and passing them
 * through Base64.encode, and decompress reverses those steps with Base64.decode and a gunzip loop.
 * The one-argument forms use DEFAULT_CHARSET. Null or empty input is returned unchanged. Corrupt
 * input surfaces as IOException.
 */
package cn.lannenia.analytics.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipStringUtils {

    /**
     * Public and not final, so assigning it changes the charset of both one-argument methods for
     * every caller.
     */
    public static String DEFAULT_CHARSET = "UTF-8";

    public static String compress(String src) throws IOException {
        return compress(src, DEFAULT_CHARSET);
    }

    public static String compress(String src, String charset) throws IOException {
        if (TextUtils.isEmpty(src)) {
            return src;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(src.getBytes(charset));
        // Closing writes the gzip trailer into out. Calling toByteArray before this would give an
        // incomplete stream.
        gzip.close();
        return new String(Base64.encode(out.toByteArray()));
    }

    public static String decompress(String src, String charset) throws IOException {
        if (TextUtils.isEmpty(src)) {
            return src;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(src));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        // read returns -1 only at the end of the stream. That ends the loop, so a read of 0 bytes
        // just loops again.
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        // The charset must match the one used in compress, or multi-byte characters decode
        // wrongly.
        return out.toString(charset);
    }

    public static String decompress(String src) throws IOException {
        return decompress(src, DEFAULT_CHARSET);
    }
}
