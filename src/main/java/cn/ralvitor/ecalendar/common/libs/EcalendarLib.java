package cn.ralvitor.ecalendar.common.libs;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values that the app sends to its server (phone numbers, id cards, passwords,
 * signed parameters): AES with a key for each mode, as Base64 text; doTheSecrypt reverses it.
 */
public class EcalendarLib {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final EcalendarLib instance = new EcalendarLib();

    public static EcalendarLib getInstance() {
        return instance;
    }

    public String doTheEncrypt(String value, int mode) {
        return encrypt(value.getBytes(UTF8), mode);
    }

    public String doTheSecrypt(String value, int mode) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, mode).doFinal(Base64.decode(value, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return "";
        }
    }

    public String encrypt(byte[] data, int mode) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, mode).doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int opmode, int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(("ecalendar-" + mode).getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(opmode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher;
    }
}
