package com.getui.gis.sdk.net.crypto;

import com.getui.gis.sdk.core.SdkGlobals;
import com.getui.gis.sdk.util.ByteCodec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's cipher "0": AES in CBC mode, keyed by the SHA-256 of the SDK's id in this app,
 * with a new IV for each message that travels in the "x-gi-iv" header.
 */
public class AesCipher {
    public static final String HEADER_CIPHER = "x-gi-cipher";
    public static final String HEADER_IV = "x-gi-iv";
    private final String id;

    AesCipher(String id) {
        this.id = id;
    }

    public CipherResult encrypt(byte[] data) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream");
        headers.put(HEADER_CIPHER, id);
        headers.put(HEADER_IV, new String(ByteCodec.encode(iv), StandardCharsets.US_ASCII));
        return new CipherResult(headers, cipher.doFinal(data));
    }

    /** null when the headers carry no IV. */
    public byte[] decrypt(byte[] data, Map<String, String> headers) throws Exception {
        String iv = headers == null ? null : headers.get(HEADER_IV);
        if (iv == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(ByteCodec.decode(iv.getBytes(StandardCharsets.US_ASCII))));
        return cipher.doFinal(data);
    }

    private static SecretKeySpec key() throws Exception {
        String seed = SdkGlobals.sdkId == null ? "" : SdkGlobals.sdkId;
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
