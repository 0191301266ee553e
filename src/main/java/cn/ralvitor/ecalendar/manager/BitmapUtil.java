package cn.ralvitor.ecalendar.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {
    
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                
                baos.flush();
                baos.close();
                
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            com.google.a.a.a.a.a.a.b(e);
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                    baos.close();
                }
            } catch (IOException e) {
                com.google.a.a.a.a.a.a.b(e);
            }
        }
        return result;
    }
    
    public static Bitmap base64ToBitmap(String data) {
        byte[] bytes;
        bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
