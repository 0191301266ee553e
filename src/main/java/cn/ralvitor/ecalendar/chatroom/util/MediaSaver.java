package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a chat image into the device's pictures, where the gallery shows it.
 */
public class MediaSaver {

    /** Copies the image file into the pictures collection; extension names its type ("jpg", "png", "gif"). */
    public static void saveImage(String path, Activity activity, String extension) {
        if (TextUtils.isEmpty(path) || activity == null || !new File(path).isFile()) {
            return;
        }
        String ext = TextUtils.isEmpty(extension) ? "jpg" : extension.toLowerCase();
        String name = "chat_" + System.currentTimeMillis() + "." + ext;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + ("jpg".equals(ext) ? "jpeg" : ext));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        boolean saved = false;
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                saved = true;
            } catch (Exception e) {
                activity.getContentResolver().delete(uri, null, null);
            }
        }
        Toast.makeText(activity, saved ? "图片已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
    }

    /** Writes a photo as a JPEG into the app's pictures folder and returns its path ("" on failure). */
    public static String saveBitmap(Activity activity, Bitmap bitmap) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        return CommonUtils.saveBitmapToDir(dir.getAbsolutePath(), bitmap);
    }
}
