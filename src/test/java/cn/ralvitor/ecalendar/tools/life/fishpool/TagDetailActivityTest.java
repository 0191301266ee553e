package cn.ralvitor.ecalendar.tools.life.fishpool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;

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

/** The label page job: it lists the posts published under that label, and no others. */
@RunWith(RobolectricTestRunner.class)
public class TagDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    public static void publish(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/lizhi/api/post/posting").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void theLabelPageListsThePostsOfItsLabel() throws Exception {
        publish("uid=931&content=Our+cat+Momo&label_id=733&label=Pets");
        publish("uid=931&content=Sunday+market&label_id=734&label=Food");
        publish("uid=932&content=Momo+naps&label_id=733&label=Pets");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagDetailActivity.class)
                .putExtra("title", "Pets").putExtra("id", "733");
        TagDetailActivity activity = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().get();

        View noData = activity.findViewById(R.id.ll_no_data);
        RecyclerView list = null;
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            DetailBaseFragment fragment = (DetailBaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_content);
            list = fragment == null ? null : fragment.getRecyclerView();
        }

        assertEquals(View.GONE, noData.getVisibility());
        // One header row, the two posts of the label, one footer row.
        assertEquals(4, list.getAdapter().getItemCount());
        StartTest.assertListShown(activity, activity.findViewById(R.id.button_back), list,
                activity.findViewById(R.id.ll_post), "tag-detail");
        // A post's comment control reads its word while the post has no comment.
        TextView comment = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_comment);
        StartTest.assertOnScreen(activity, comment);
        assertEquals("评论", String.valueOf(comment.length() > 0 ? comment.getText() : comment.getHint()));
    }
}
