package cn.ralvitor.ecalendar.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareVideoAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.publish.BrokeNewsStatisticsActivityTest;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.ralvitor.ecalendar.chatroom.ChatRoomFragmentTest;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivityTest;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.media.WLVideoView;
import cn.ralvitor.ecalendar.tools.life.message.PrivateMsgShieldActivityTest;
import cn.ralvitor.ecalendar.sync.UserPrefs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortVideoDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aSharedVideoOpensAsTheOnePageOfTheScreen() throws Exception {
        // A video that 3003 posted, as the post screen sends it.
        String posted = PrivateMsgShieldActivityTest.call("/lizhi/api/post/posting", "uid=3003&content=" + URLEncoder.encode("江边的日落", StandardCharsets.UTF_8) + "&video="
                + URLEncoder.encode("{\"url\":\"https://video.example/sunset.mp4\",\"width\":720,\"height\":1280,\"time\":30000}", StandardCharsets.UTF_8));
        ShareVideoAttachmentBean shared = new ShareVideoAttachmentBean();
        shared.postId = posted.replaceAll(".*\"tid\":\"(\\d+)\".*", "$1");
        PrivateMsgShieldActivityTest.call("/app/api/post/praise", "uid=3004&post_id=" + shared.postId);
        shared.itemId = 3002;
        shared.content = "江边的日落";
        shared.imgUrl = "";
        // The chat-room switch as a normal start leaves it: the start stores the init info's default (on).
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setChatRoomAtmosphere(new InitInfoBean.InitInfoDataBean().chatroom_atmosphere);
        // The page joins the post's room through the room service, bound as Android would.
        ChatRoomFragmentTest.bindableRoomService(RuntimeEnvironment.getApplication());
        AccountManagerTest.loginAs("3003");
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
        Rect titleAt = StartTest.shownAt(activity, title), shareAt = StartTest.shownAt(activity, activity.findViewById(R.id.tv_share));
        assertTrue(titleAt + " " + shareAt, titleAt.left > 0 && shareAt.right < 1080); // clear of the screen's edges
        // On a phone's network the page asks first; 继续播放 gives the player the posted video's address, with no
        // warning of the network; the praise count (of the post's dynamic part) stands beside its icon.
        BrokeNewsStatisticsActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        WLVideoView player = list.getChildAt(0).findViewById(R.id.video_view);
        assertEquals("https://video.example/sunset.mp4", player.getVideoPath());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The play progress is a thin bar under the video (the page sets its progress), not a spinner.
        ProgressBar progress = list.getChildAt(0).findViewById(R.id.play_progressBar);
        assertTrue(!progress.isIndeterminate() && progress.getHeight() < 20);
        TextView praise = activity.findViewById(R.id.tv_praise);
        BrokeNewsStatisticsActivityTest.waitFor(() -> praise.getText().toString().equals("1"));
        assertEquals("1", praise.getText().toString());
        Rect praiseAt = StartTest.shownAt(activity, praise), iconAt = StartTest.shownAt(activity, activity.findViewById(R.id.iv_praise));
        assertTrue(praiseAt + " " + iconAt, praiseAt.left >= iconAt.right && praiseAt.right <= shareAt.left && praiseAt.centerY() == iconAt.centerY());
        // The room's online count lies whole at the page's foot, below the video, clear of the title bar's buttons.
        TextView online = list.getChildAt(0).findViewById(R.id.tv_chat_room_num);
        BrokeNewsStatisticsActivityTest.waitFor(() -> online.length() > 0);
        Rect count = StartTest.shownAt(activity, online);
        assertTrue(online.getText() + " at " + count, count.height() == online.getHeight()
                && count.top >= StartTest.shownAt(activity, list.getChildAt(0).findViewById(R.id.video_view)).bottom);
        // Playing, the page shows the read coin's ring and the atmosphere control over it, once each.
        ViewGroup coins = activity.findViewById(R.id.ll_coin_container);
        assertEquals(2, coins.getChildCount());
        StartTest.assertOnScreen(activity, coins.findViewById(R.id.cd_view), coins.findViewById(R.id.iv_button));
        // On first use, 10 s on, the guide shows its picture over the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ImageView guide = activity.findViewById(R.id.iv_guide);
        assertNotNull(guide.getDrawable());
        StartTest.assertOnScreen(activity, guide);
        StartTest.writeScreen(activity, "short-video-guide");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone: the video shrinks to 16:9 of its width
    public void goChatOpensThePostsChatRoomBelowTheVideo() throws Exception {
        AccountManagerTest.loginAs("880481");
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setMobilePhoneVerified(1);
        NimLoginManager.login("nim880481", "token", null);
        ChatRoomFragmentTest.bindableRoomService(RuntimeEnvironment.getApplication());
        ShareVideoAttachmentBean shared = new ShareVideoAttachmentBean();
        shared.postId = "3011";
        shared.itemId = 3012;
        shared.content = "海边的烟火";
        shared.imgUrl = "";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShortVideoDetailActivity.start(from, shared, 0);
        Intent open = shadowOf(from).getNextStartedActivity();
        ShortVideoDetailActivity activity = Robolectric.buildActivity(ShortVideoDetailActivity.class, open).setup().get();
        // The page joins the video's room (100 ms after it opens); then 去聊天 opens it.
        RecyclerView room = null;
        for (int i = 0; i < 300 && (room == null || room.getAdapter() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            room = activity.findViewById(R.id.recycler_view);
        }
        activity.findViewById(R.id.ll_go_chat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The video shrinks to a strip at the top and the room takes the rest, its input bar whole below.
        StartTest.assertListShown(activity, activity.findViewById(R.id.refresh_rl), room,
                activity.findViewById(R.id.et_message), "short-video-chat");
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.et_message), activity.findViewById(R.id.tv_send));
        // A text sent in the room rides over the video, here and for the next one who opens it.
        Thread.sleep(800); // the app drops a tap within 800 ms of the last one (ClickFilter)
        ((EditText) activity.findViewById(R.id.et_message)).setText("潮水几点到");
        activity.findViewById(R.id.tv_send).performClick();
        Thread.sleep(800);
        ((EditText) activity.findViewById(R.id.et_message)).setText("观潮最好站在哪");
        activity.findViewById(R.id.tv_send).performClick();
        // Over the sender's video both ride, once each, in the order sent.
        RecyclerView riding = activity.findViewById(R.id.recycler_chat_history);
        BrokeNewsStatisticsActivityTest.waitFor(() -> SingleChatActivityTest.rowsShowing(riding, "观潮最好站在哪") > 0);
        assertEquals("潮水几点到\n观潮最好站在哪\n", ChargingReceiverTest.texts(riding));
        AccountManagerTest.loginAs("880482"); // a second user opens the video
        NimLoginManager.login("nim880482", "token", null);
        ShortVideoDetailActivity again = Robolectric.buildActivity(ShortVideoDetailActivity.class, open).setup().get();
        RecyclerView history = again.findViewById(R.id.recycler_chat_history);
        BrokeNewsStatisticsActivityTest.waitFor(() -> SingleChatActivityTest.rowsShowing(history, "潮水几点到") > 0);
        assertEquals("潮水几点到\n观潮最好站在哪\n", ChargingReceiverTest.texts(history)); // oldest first
        StartTest.shownAt(activity, activity.findViewById(R.id.root)); // the sender's page lays its history out too
        history.requestLayout(); // rowsShowing laid it out at the screen's size, out of its place
        TextView text = history.findViewById(R.id.text);
        assertEquals("潮水几点到", text.getText().toString());
        assertTrue(StartTest.shownAt(again, again.findViewById(R.id.video_view)).contains(StartTest.shownAt(again, text)));
        // The top bar's online row shows the room's members' pictures inside it.
        RecyclerView online = again.findViewById(R.id.recycle_online_user);
        BrokeNewsStatisticsActivityTest.waitFor(() -> online.getChildCount() > 0);
        Rect row = StartTest.shownAt(again, online), avatar = StartTest.shownAt(again, online.getChildAt(0).findViewById(R.id.iv_avatar));
        assertTrue(row + " " + avatar, avatar.height() > 0 && row.contains(avatar));
        StartTest.writeScreen(again, "short-video-chat-history");
        // Its room, reopened, lists each text once.
        again.findViewById(R.id.ll_go_chat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BrokeNewsStatisticsActivityTest.waitFor(() -> again.findViewById(R.id.recycler_view) != null
                && SingleChatActivityTest.rowsShowing(again.findViewById(R.id.recycler_view), "观潮最好站在哪") > 0);
        assertEquals(1, SingleChatActivityTest.rowsShowing(again.findViewById(R.id.recycler_view), "潮水几点到"));
        // Over the video's strip, its texts keep below the top bar's buttons.
        Rect bar = StartTest.shownAt(again, again.findViewById(R.id.cs_title_layout)), texts = StartTest.shownAt(again, again.findViewById(R.id.fl_chat_history_message));
        assertTrue(bar + " " + texts, texts.top >= bar.bottom);
        StartTest.writeScreen(again, "short-video-chat-strip");
    }
}
