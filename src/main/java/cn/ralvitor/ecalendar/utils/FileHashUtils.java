/*
 * Helpers for hashing files, plus a few small encoding tasks. digestFile streams a file through
 * any named MessageDigest, and getFileMd5/getFileSha1 turn the result into lowercase hex with
 * bytesToHex. getFileDigest picks between a whole-file SHA-1 and a scheme that hashes the file in
 * 4 MB blocks. Both schemes emit a little-endian block count followed by a SHA-1, encoded as
 * URL-safe Base64. The other methods read a stream into one string, turn an HTTP header map into
 * JSON, compute HMAC-SHA1 and URL-encode text; all are static and share no mutable state.
 */
package cn.ralvitor.ecalendar.utils;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileHashUtils {

    private static final String LOG_TAG = "p";

    private static final String MD5_ALGORITHM = "MD5";
    private static final String SHA1_ALGORITHM = "SHA-1";

    /**
     * Indexed by a 4-bit value from 0 to 15, so bytesToHex always produces lowercase hex.
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 逐行读取InputStream中的内容并拼接成字符串（不保留换行符）
     */
    public static String readStreamToString(InputStream inputStream) throws Exception {
        InputStream bis = new BufferedInputStream(inputStream);
        StringBuilder sb = new StringBuilder();
        // The stream is decoded as UTF-8, and readLine drops line terminators, so input "a\nb"
        // comes back as "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        // Closing the reader also closes the caller's stream, so that stream can't be read again
        // after this returns.
        reader.close();
        return sb.toString();
    }

    /**
     * Keys are lower-cased header names. A single value becomes a string, several values become a
     * JSONArray, and an empty list is only logged. Names that differ only in case map to the same
     * key, and whichever is put last replaces the earlier one.
     */
    public static JSONObject headersToJson(Map<String, List<String>> headers) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            int size = e.getValue().size();
            // A null name is caught here, before any toLowerCase call that would throw on it; its
            // value list is stored unchanged under the key http.
            if (e.getKey() == null) {
                jsonObject.put("http", e.getValue());
            } else if (size == 1) {
                jsonObject.put(e.getKey().toLowerCase(), e.getValue().get(0));
            } else if (size > 1) {
                JSONArray arr = new JSONArray();
                for (String val : e.getValue()) {
                    arr.put(val);
                }
                jsonObject.put(e.getKey().toLowerCase(), arr);
            } else {
                // Reached only for an empty value list, which adds no key.
                Log.e(LOG_TAG, e.getKey().toLowerCase() + " error no value");
            }
        }
        return jsonObject;
    }

    /**
     * 不超过4MB的文件整体计算SHA1，更大的文件按4MB分块计算
     */
    public static String getFileDigest(File file) {
        // The threshold is 4,194,304 bytes, so a file of exactly that size still takes the
        // whole-file path.
        if (file.length() <= (1024 * 1024 * 4)) {
            return getSmallFileDigest(file);
        } else {
            return getLargeFileDigest(file);
        }
    }

    /**
     * 每4MB一块分别计算SHA1，再对各块的SHA1整体计算SHA1；
     * 结果为 小端块数(4字节) + 摘要 的URL安全Base64编码
     */
    public static String getLargeFileDigest(File file) {
        BufferedInputStream bi = null;
        try {
            MessageDigest final_sha1 = MessageDigest.getInstance("SHA1");
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            bi = new BufferedInputStream(new FileInputStream(file));
            // contentLeng counts bytes in the current block and is reset when it equals this size,
            // so loopCount ends as the number of full blocks.
            int perLeng = 1024 * 1024 * 4;
            byte[] buffer = new byte[1024];
            int len;
            int contentLeng = 0;
            int loopCount = 0;
            while ((len = bi.read(buffer)) != -1) {
                contentLeng += len;
                sha1.update(buffer, 0, len);
                // Each full block's SHA-1 is fed into final_sha1, and a fresh digest is created
                // for the next block.
                if (perLeng == contentLeng) {
                    final_sha1.update(sha1.digest());
                    sha1 = MessageDigest.getInstance("SHA1");
                    contentLeng = 0;
                    loopCount++;
                }
            }
            // A trailing partial block counts as one more block: a 9 MB file splits into 4, 4 and
            // 1 MB, so loopCount is 3.
            if (0 != contentLeng) {
                final_sha1.update(sha1.digest());
                loopCount++;
            }
            byte[] arr1 = final_sha1.digest();
            // The count is written as 4 little-endian bytes (3 becomes 03 00 00 00) ahead of the
            // 20-byte SHA-1. The resulting 24 bytes encode to 32 Base64 characters, with no
            // padding and no line breaks.
            byte[] byteArr = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(loopCount).array();
            byteArr = ByteBuffer.allocate(arr1.length + byteArr.length)
                    .put(byteArr, 0, byteArr.length)
                    .put(arr1, 0, arr1.length).array();
            return Base64.encodeToString(byteArr, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (bi != null) {
                try {
                    bi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, so a missing or unreadable file gives the caller null.
        return null;
    }

    public static String getSmallFileDigest(File file) {
        BufferedInputStream bi = null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            bi = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bi.read(buffer)) != -1) {
                sha1.update(buffer, 0, len);
            }
            byte[] arr1 = sha1.digest();
            // The prefix is fixed at 1 because the whole file is one block. Here the SHA-1 is
            // taken over the file bytes directly, not over block digests as in the large path.
            byte[] byteArr = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(1)
                    .array();
            byteArr = ByteBuffer.allocate(arr1.length + byteArr.length)
                    .put(byteArr, 0, byteArr.length)
                    .put(arr1, 0, arr1.length).array();
            return Base64.encodeToString(byteArr, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bi != null) {
                try {
                    bi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * getBytes() uses the platform default charset for both key and text, so the signer and the
     * verifier must encode the same way. The result is the raw 20-byte MAC.
     */
    public static byte[] hmacSha1(String key, String text) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        return mac.doFinal(text.getBytes());
    }

    /**
     * Returns 32 lowercase hex characters, or null when digestFile fails.
     */
    public static String getFileMd5(File file) {
        byte[] dig = digestFile(file, MD5_ALGORITHM);
        if (dig != null) {
            return bytesToHex(dig);
        }
        return null;
    }

    /**
     * Returns 40 lowercase hex characters, or null when digestFile fails.
     */
    public static String getFileSha1(File file) {
        byte[] dig = digestFile(file, SHA1_ALGORITHM);
        if (dig != null) {
            return bytesToHex(dig);
        }
        return null;
    }

    /**
     * Reads the file in 1 KB chunks. An unknown algorithm name or an I/O error is printed and
     * leads to a null result.
     */
    public static byte[] digestFile(File file, String algorithm) {
        InputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            in.close();
            return digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf0 before the unsigned shift keeps negative bytes in range.
            // (byte)0xA5 is -91; it masks to 0xA0 and shifts to 10, giving 'a', and its low nibble
            // 5 gives '5'.
            buf.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            buf.append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return buf.toString();
    }

    /**
     * Uses form encoding, so a space becomes + rather than %20. If UTF-8 encoding fails, the input
     * is returned unchanged.
     */
    public static String urlEncode(String src) {
        try {
            src = URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return src;
    }
}
