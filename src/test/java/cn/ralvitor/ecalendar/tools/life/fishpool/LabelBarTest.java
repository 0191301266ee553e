package cn.ralvitor.ecalendar.tools.life.fishpool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import cn.lannenia.story.R;

/** The post screen's label bar: a status-success label list from the server is shown. */
@RunWith(RobolectricTestRunner.class)
public class LabelBarTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void theServersLabelsAreShownWithTheFirstSelected() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        container.setId(R.id.layout_labels);
        activity.setContentView(container);

        LabelBar bar = new LabelBar(activity);
        bar.loadLabels();
        for (int i = 0; i < 200 && container.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(5, container.getChildCount());
        assertEquals("1", bar.getSelectedLabel().id);
    }
}
