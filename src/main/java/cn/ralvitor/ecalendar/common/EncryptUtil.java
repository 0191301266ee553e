package cn.ralvitor.ecalendar.common;

import android.util.Base64;

import cn.ralvitor.ecalendar.common.libs.EcalendarLib;

/**
 * Builds the auth tokens sent to the server: encrypt gives the encrypted form (EcalendarLib mode 1),
 * encode the plain Base64 form.
 */
public class EncryptUtil {

    public static String encrypt(byte[] data) {
        return EcalendarLib.getInstance().encrypt(data, 1);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
