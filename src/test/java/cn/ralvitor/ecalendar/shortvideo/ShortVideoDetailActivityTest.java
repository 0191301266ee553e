package cn.ralvitor.ecalendar.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareVideoAttachmentBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aSharedVideoOpensAsTheOnePageOfTheScreen() throws Exception {
        ShareVideoAttachmentBean shared = new ShareVideoAttachmentBean();
        shared.postId = "3001";
        shared.itemId = 3002;
        shared.content = "江边的日落";
        shared.imgUrl = "";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShortVideoDetailActivity.start(from, shared, 0);
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertNotNull(opened);

        ShortVideoDetailActivity activity = Robolectric.buildActivity(ShortVideoDetailActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.tv_video_title);
        assertEquals("江边的日落", title.getText().toString());
        // The title, share and go-chat words lie on screen in a colour that reads on the page's black ground.
        int ground = ((ColorDrawable) activity.findViewById(R.id.root).getBackground()).getColor();
        for (int id : new int[] {R.id.tv_video_title, R.id.tv_share, R.id.ll_go_chat}) {
            TextView word = activity.findViewById(id);
            StartTest.assertOnScreen(activity, word);
            assertTrue(Math.abs(Color.luminance(word.getCurrentTextColor()) - Color.luminance(ground)) > 0.5f);
        }
    }
}
