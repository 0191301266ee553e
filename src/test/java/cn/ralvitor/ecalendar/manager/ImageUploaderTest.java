package cn.ralvitor.ecalendar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import cn.ralvitor.ecalendar.bean.UploadedImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void picturesAreUploadedInOrderAndAMissingOneStopsTheRest() throws Exception {
        ImageUploader uploader = new ImageUploader(RuntimeEnvironment.getApplication());
        JSONObject reply = uploader.upload(picture("one.png"));
        assertEquals(1000, reply.optInt("status"));
        assertTrue(reply.optString("url").startsWith("https://upload.example/img/"));

        final List<String> events = new ArrayList<>();
        uploader.upload(Arrays.asList(picture("two.png"), "/no/such/file.png", picture("three.png")),
                new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onProgress(ArrayList<UploadedImage> images, int index) {
                        events.add("progress " + index + " " + images.size());
                    }

                    @Override
                    public void onSuccess(ArrayList<UploadedImage> images) {
                        events.add("success");
                    }

                    @Override
                    public void onFailure(ArrayList<UploadedImage> images, int index) {
                        events.add("failure " + index + " " + images.size());
                    }
                });
        long end = System.currentTimeMillis() + 20000;
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("progress 0 1", "failure 1 1"), events);
    }

    @Test
    public void aCacheOnAFolderLoadsAPictureItHasNotGotAndTellsItsListener() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cache");
        final List<Bitmap> loaded = new ArrayList<>();
        new AsyncImageCache(folder.getPath() + "/").loadBitmapAsync("file:" + picture("four.png"), (bitmap, url) -> loaded.add(bitmap));
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, loaded.size());
        assertEquals(8, loaded.get(0).getWidth());
    }
}
