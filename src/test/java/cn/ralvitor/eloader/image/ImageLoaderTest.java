package cn.ralvitor.eloader.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import cn.ralvitor.eloader.toolbox.Request;
import cn.ralvitor.eloader.toolbox.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private static class Recorder implements ImageLoader.ImageListener {
        final List<ImageLoader.ImageContainer> responses = new ArrayList<>();
        final List<Boolean> immediate = new ArrayList<>();
        VolleyError error;

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            responses.add(response);
            immediate.add(isImmediate);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
        }
    }

    private static void waitFor(Recorder recorder, int responses) throws Exception {
        for (int i = 0; i < 100 && recorder.responses.size() < responses && recorder.error == null; i++) {
            TimeUnit.MILLISECONDS.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void anImageAnswersEmptyAtOnceThenLoadedAndNextTimeFromMemory() throws Exception {
        File file = File.createTempFile("image", ".png");
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImageLoader loader = new ImageLoader();
        Recorder first = new Recorder();
        loader.get(file.getPath(), first, 100, Request.LoadResourceType.AUTO, true, false);
        assertEquals(1, first.responses.size());
        assertNull(first.responses.get(0).getBitmap());
        waitFor(first, 2);
        assertEquals(2, first.responses.size());
        Bitmap loaded = first.responses.get(1).getBitmap();
        assertNotNull(loaded);
        // Decoded at the smallest halving that keeps at least the asked width: 400 -> 100.
        assertEquals(100, loaded.getWidth());

        Recorder second = new Recorder();
        loader.get(file.getPath(), second, 100, Request.LoadResourceType.MEMORY, true, false);
        assertEquals(1, second.responses.size());
        assertTrue(second.immediate.get(0));
        assertNotNull(second.responses.get(0).getBitmap());
    }

    @Test
    public void aForcedLoadOfAnImageNotYetInMemoryLoadsIt() throws Exception {
        File file = File.createTempFile("forced", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final ImageLoader loader = new ImageLoader();
        ETNetCustomView view = new ETNetCustomView(RuntimeEnvironment.getApplication()) {
            @Override
            protected ImageLoader getImageLoader() {
                return loader;
            }
        };
        view.loadImage(file.getPath(), 0, null, true, true);
        for (int i = 0; i < 100 && view.getImageBitmap() == null; i++) {
            TimeUnit.MILLISECONDS.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(view.getImageBitmap());
    }

    @Test
    public void aMissingImageIsAnErrorAndACancelledRequestHearsNothing() throws Exception {
        ImageLoader loader = new ImageLoader();
        Recorder missing = new Recorder();
        loader.get("/no/such/image.png", missing, 100, Request.LoadResourceType.AUTO, true, false);
        waitFor(missing, 2);
        assertNotNull(missing.error);

        Recorder cancelled = new Recorder();
        loader.get("/no/such/other.png", cancelled, 100, Request.LoadResourceType.AUTO, true, false).cancelRequest();
        TimeUnit.MILLISECONDS.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(cancelled.error);
        assertEquals(1, cancelled.responses.size());
    }
}
