package cn.ralvitor.ecalendar.tools.life.cycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/** The circle page job: a circle's page lists the posts published into that circle. */
@RunWith(RobolectricTestRunner.class)
public class LifeCycleDetailsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    public static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theCirclePageListsItsPosts() throws Exception {
        String created = post("https://client.example/api/life/circle/create", "title=Kite+fliers");
        String circleId = JsonParser.parseString(created).getAsJsonObject().getAsJsonObject("data").get("circle_id").getAsString();
        String posted = post("https://api.example/lizhi/api/post/posting", "uid=951&content=Windy+hill+at+noon&circle_id=" + circleId);
        String postId = JsonParser.parseString(posted).getAsJsonObject().getAsJsonObject("data").get("tid").getAsString();
        post("https://api.example/app/api/post/praise", "uid=952&post_id=" + postId);
        post("https://api.example/app/api/comments/reply", "uid=952&content=Lovely&post_id=" + postId);
        AccountManagerTest.loginAs("951");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeCycleDetailsActivity.class)
                .putExtra("circle_id", circleId).putExtra("circle_name", "Kite fliers");
        LifeCycleDetailsActivity activity = Robolectric.buildActivity(LifeCycleDetailsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_post);

        LifePost shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = list.getAdapter();
            for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
                Object item = adapter.getItem(p);
                shown = item instanceof LifePost && "Windy hill at noon".equals(((LifePost) item).content) ? (LifePost) item : shown;
            }
        }
        // Its author reads the post as their own (no 关注 on its card), with its stored like and comment.
        assertTrue(shown != null && shown.is_my_post == 1 && shown.num_like == 1 && shown.num_comment == 1);
        View card = null;
        for (int c = 0; c < list.getChildCount(); c++) {
            card = list.getChildAt(c).findViewById(R.id.tv_pinglun) != null ? list.getChildAt(c) : card;
        }
        assertEquals(View.GONE, card.findViewById(R.id.tv_focus).getVisibility());
        assertEquals("1", ((TextView) card.findViewById(R.id.tv_pinglun)).getText().toString());
        // The list takes the room above the publish button, both on the screen.
        StartTest.assertOnScreen(activity, list, activity.findViewById(R.id.fl_add_post));
        // The header holds the circle's small cover, its name beside it and 关注 at the row's right.
        Rect cover = StartTest.shownAt(activity, activity.findViewById(R.id.iv_cover_small)),
                name = StartTest.shownAt(activity, activity.findViewById(R.id.tv_name)), follow = StartTest.shownAt(activity, activity.findViewById(R.id.tv_focus));
        assertTrue(cover + " " + name + " " + follow, cover.right <= name.left && name.right <= follow.left
                && name.top < cover.bottom && follow.top < cover.bottom);
    }
}
