package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.TagDetailActivityTest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's video tab lists the videos that were published. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabFragmentTest {

    @Test
    public void theVideoTabListsAPublishedVideo() throws Exception {
        AppServer.start();
        TagDetailActivityTest.publish("uid=951&content=" + URLEncoder.encode("清晨的湖边钓鱼", StandardCharsets.UTF_8)
                + "&video="
                + URLEncoder.encode("{\"url\":\"https://video.example/lake.mp4\",\"width\":720,\"height\":1280,\"time\":75}", StandardCharsets.UTF_8));
        TagDetailActivityTest.publish("uid=951&content=" + URLEncoder.encode("只有文字的帖子", StandardCharsets.UTF_8));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jumpToTab", MainActivity.TAB_VIDEO))
                .setup().get();
        String shown = "";
        for (int i = 0; i < 200 && !shown.contains("清晨的湖边钓鱼"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            shown = texts(main.findViewById(R.id.viewPager));
        }
        assertTrue(shown, shown.contains("清晨的湖边钓鱼"));
        assertTrue(!shown.contains("只有文字的帖子"));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
