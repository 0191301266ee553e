package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.ralvitor.ecalendar.charging.ChargingReceiverTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;
import appserver.SystemEndpoints;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.chatroom.ChatRoomFragmentTest;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.media.PlayVideoFragment;
import cn.ralvitor.ecalendar.media.WLVideoView;
import cn.ralvitor.ecalendar.publish.video.VideoRecordActivity;
import cn.ralvitor.ecalendar.publish.video.VideoRecordActivityTest;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.TagDetailActivityTest;
import cn.ralvitor.ecalendar.tools.life.fishpool.post.PostActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The main screen's video tab lists the videos that were published; a viewer closes a card with a reason. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1280dp") // tall enough for the tab's three video cards
public class VideoTabFragmentTest {

    /** Published before any test, as the tab's cache keeps the first list it was sent for half an hour. */
    @BeforeClass
    public static void publishPosts() throws Exception {
        AppServer.start();
        TagDetailActivityTest.publish("uid=952&content=" + URLEncoder.encode("傍晚的湖边散步", StandardCharsets.UTF_8)
                + "&video="
                + URLEncoder.encode("{\"url\":\"https://video.example/walk.mp4\",\"width\":720,\"height\":1280,\"time\":40000}", StandardCharsets.UTF_8));
        TagDetailActivityTest.publish("uid=951&content=" + URLEncoder.encode("清晨的湖边钓鱼", StandardCharsets.UTF_8)
                + "&video="
                + URLEncoder.encode("{\"url\":\"https://video.example/lake.mp4\",\"width\":720,\"height\":1280,\"time\":75000}", StandardCharsets.UTF_8));
        TagDetailActivityTest.publish("uid=951&content=" + URLEncoder.encode("只有文字的帖子", StandardCharsets.UTF_8));
    }

    /** The main screen, opened on its video tab. */
    private static MainActivity videoTab() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jumpToTab", MainActivity.TAB_VIDEO))
                .setup().get();
    }

    /** The texts of the main screen's video tab, once it shows the text; its list is refreshed first when asked. */
    private static String videoTabShowing(MainActivity main, String text, boolean refresh) throws InterruptedException {
        if (refresh) {
            // As a viewer refreshes the list: taps its tab again (a list shown within half an hour comes from the cache).
            UserProfileActivityTest.waitFor(() -> videoList(main) != null);
            ((View) HotWordAndTopicActivityTest.find(main.findViewById(R.id.indicator), "推荐").getParent()).performClick();
        }
        // Drawn as the screen is: a refresh's header slides in and back in frames.
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        String shown = "";
        for (int i = 0; i < 200 && !(shown.contains(text) && !shown.contains("正在刷新")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            main.getWindow().getDecorView().draw(frame);
            shown = texts(main.findViewById(R.id.viewPager));
        }
        return shown;
    }

    @Test
    public void theVideoTabListsAPublishedVideoWithItsLength() throws Exception {
        String shown = videoTabShowing(videoTab(), "清晨的湖边钓鱼", false);
        assertTrue(shown, shown.contains("清晨的湖边钓鱼") && shown.contains("01:15"));
        assertTrue(!shown.contains("只有文字的帖子"));
    }

    @Test
    public void theShortVideoGridShowsTheLastVideoItWasSent() throws Exception {
        // The server's A/B group of short videos: the first channel shows a grid of them.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setSmallVideoAb(true);
        try {
            String shown = videoTabShowing(videoTab(), "傍晚的湖边散步", false);
            assertTrue(shown, shown.contains("清晨的湖边钓鱼") && shown.contains("傍晚的湖边散步"));
        } finally {
            AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setSmallVideoAb(false);
        }
    }

    @Test
    public void aShortVideoGridGivenItsFirstPageListsItsVideos() {
        ShortVideoListFragment grid = ShortVideoListFragment.newInstance(7, 0, 1);
        grid.setRequestParams("{\"status\":1000,\"data\":{\"hasMore\":0,\"list\":[{\"id\":71,\"layout\":101,\"title\":\"山间的云海\"}]}}", false);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        grid.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.adapter.getItems().size());
        assertEquals("山间的云海", ((Life_ItemBean) grid.adapter.getItems().get(0).data).title);
        assertFalse(grid.getView().findViewById(R.id.ll_no_data).isShown());
    }

    @Test
    public void aShortVideoGridsLastPageTakesAwayItsLoadingFooter() {
        ShortVideoListFragment grid = ShortVideoListFragment.newInstance(7, 0, 1);
        grid.setRequestParams("{\"status\":1000,\"data\":{\"hasMore\":1,\"list\":[{\"id\":71,\"layout\":101,\"title\":\"山间的云海\"}]}}", false);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        grid.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = grid.getView().findViewById(R.id.recyclerView);
        assertTrue(rows.findViewHolderForAdapterPosition(2) instanceof FootLoadViewHolder);
        // The next page comes in as the list's cache hands it on: one more video, and no page after it.
        Life_ItemBean video = new Life_ItemBean();
        video.title = "林间的溪流";
        LifeListItem last = new LifeListItem();
        last.data = video;
        grid.adapter.getItems().add(last);
        grid.onListChanged(false, 1, 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(rows).contains("林间的溪流"));
        assertFalse(rows.findViewHolderForAdapterPosition(2) instanceof FootLoadViewHolder);
    }

    @Test
    public void aVideoRecordedOnThePostScreenIsPublishedAndListed() throws Exception {
        AccountManagerTest.loginAs("953");
        PostActivity post = Robolectric.buildActivity(PostActivity.class).setup().get();
        ((EditText) post.findViewById(R.id.editText_content)).setText("雨后的彩虹");
        // The video's 删除 shows with the video only.
        assertFalse(post.findViewById(R.id.iv_delete_video).isShown());
        post.findViewById(R.id.iv_take_video).performClick();
        Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
        VideoRecordActivity recorded = VideoRecordActivityTest.recordAndConfirm(camera);
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, shadowOf(recorded).getResultIntent());
        assertTrue(post.findViewById(R.id.iv_delete_video).isShown());
        // 返回, the title and 发布 share one bar; the video's box and the location lie on the screen under it.
        Rect back = StartTest.shownAt(post, post.findViewById(R.id.btn_back)),
                title = StartTest.shownAt(post, post.findViewById(R.id.tv_title)), ok = StartTest.shownAt(post, post.findViewById(R.id.btn_ok));
        assertTrue(back + " " + title + " " + ok, back.right <= title.left && title.right <= ok.left
                && back.centerY() == title.centerY() && ok.centerY() == title.centerY());
        StartTest.assertOnScreen(post, post.findViewById(R.id.rl_video), post.findViewById(R.id.tv_location));
        post.findViewById(R.id.btn_ok).performClick();
        UserProfileActivityTest.waitFor(post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        MainActivity main = videoTab();
        String shown = videoTabShowing(main, "雨后的彩虹", true);
        assertTrue(shown, shown.contains("雨后的彩虹") && shown.contains("00:05") && shown.contains("为你推荐了"));

        // Its card opens the video page: the player is given the posted video, 资讯 reads the post's title.
        View card = cardOf(main, "雨后的彩虹");
        String posted = itemOf(main, card).videos.get(0).url;
        ChatRoomFragmentTest.bindableRoomService(RuntimeEnvironment.getApplication()); // the page's room
        // The chat-room switch as a normal start leaves it: the start stores the init info's default (on).
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setChatRoomAtmosphere(new InitInfoBean.InitInfoDataBean().chatroom_atmosphere);
        card.findViewById(R.id.layout).performClick();
        LifeDetailsActivity page = Robolectric.buildActivity(LifeDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        UserProfileActivityTest.waitFor(() -> page.findViewById(R.id.video_view) != null
                && posted.equals(((WLVideoView) page.findViewById(R.id.video_view)).getVideoPath()));
        assertEquals(posted, ((WLVideoView) page.findViewById(R.id.video_view)).getVideoPath());
        assertEquals("00:05", ((TextView) page.findViewById(R.id.tv_total_time)).getText().toString());
        page.findViewById(R.id.rl_video_news).performClick();
        TextView postTitle = page.findViewById(R.id.tv_video_title);
        // Drawn as the screen is: the pager slides to 资讯 in frames.
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        UserProfileActivityTest.waitFor(() -> {
            page.getWindow().getDecorView().draw(frame);
            Rect at = StartTest.shownAt(page, postTitle);
            return at.width() > 0 && at.width() == postTitle.getWidth();
        });
        assertEquals("雨后的彩虹", postTitle.getText().toString());
        TextView author = page.findViewById(R.id.tv_name); // the post's author by name
        StartTest.assertOnScreen(page, postTitle, author);
        assertTrue(author.length() > 0);
        // Its arrow opens the whole title, the author still under it.
        page.findViewById(R.id.iv_expand).performClick();
        assertTrue(postTitle.getMaxLines() == Integer.MAX_VALUE && author.isShown());
        // A tap on the playing video shows its controls: the times read light on its black ground, inside it;
        // the seek tip shows only while seeking.
        View player = page.findViewById(R.id.video_view);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            player.dispatchTouchEvent(MotionEvent.obtain(now, now, action, player.getWidth() / 4f, player.getHeight() / 2f, 0));
        }
        TextView start = page.findViewById(R.id.tv_start_time), total = page.findViewById(R.id.tv_total_time);
        StartTest.assertOnScreen(page, start, total);
        assertTrue(Color.luminance(start.getCurrentTextColor()) > 0.5f && Color.luminance(total.getCurrentTextColor()) > 0.5f
                && StartTest.shownAt(page, player).contains(StartTest.shownAt(page, total)));
        assertFalse(page.findViewById(R.id.tv_seek_progress).isShown());
        // 赞 and 不喜欢 are two buttons a finger can hit, apart.
        float dp = page.getResources().getDisplayMetrics().density;
        Rect zan = StartTest.shownAt(page, page.findViewById(R.id.ll_center_zan)), dislike = StartTest.shownAt(page, page.findViewById(R.id.ll_center_dislike));
        assertTrue(zan + " " + dislike, zan.height() >= 40 * dp && dislike.height() >= 40 * dp && dislike.left - zan.right >= 8 * dp);
        StartTest.writeScreen(page, "video-page-news");
        // 聊天 joins the room: its online row shows the member's picture.
        page.findViewById(R.id.rl_video_chat).performClick();
        RecyclerView online = page.findViewById(R.id.recycle_online_user);
        UserProfileActivityTest.waitFor(() -> online.getChildCount() > 0);
        View avatar = online.getChildAt(0).findViewById(R.id.iv_avatar);
        Rect row = StartTest.shownAt(page, online), at = StartTest.shownAt(page, avatar);
        assertTrue(row + " " + at, at.height() >= 24 * dp && row.contains(at));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the pager slides to 聊天
        // On 聊天 the read coin's ring shows whole, a control to tap for 阅读奖励 (or log-in).
        StartTest.assertOnScreen(page, page.findViewById(R.id.rl_read_coin));
        // With the chat-room switch on, 聊天's input stays at the page's foot; the atmosphere control and the read coin
        // float over the page's lower right, above the input.
        View coins = page.findViewById(R.id.ll_coin_container), video = (View) coins.getParent(), input = (View) video.findViewById(R.id.et_message).getParent();
        UserProfileActivityTest.waitFor(() -> {
            page.getWindow().getDecorView().draw(frame);
            return StartTest.shownAt(page, input).width() == input.getWidth();
        });
        Rect whole = StartTest.shownAt(page, video), inputAt = StartTest.shownAt(page, input), actions = StartTest.shownAt(page, video.findViewById(R.id.ll_action_list)),
                tool = StartTest.shownAt(page, coins.findViewById(R.id.iv_button)), ring = StartTest.shownAt(page, coins.findViewById(R.id.rl_read_coin));
        assertTrue(whole + " " + inputAt + " " + actions + " " + tool + " " + ring, actions.bottom == whole.bottom
                && Math.min(tool.left, ring.left) > whole.centerX() && Math.min(tool.top, ring.top) > whole.centerY()
                && Math.max(tool.bottom, ring.bottom) <= inputAt.top);
        StartTest.writeScreen(page, "video-page-chat");
    }

    @Test
    public void aVideoGivenToThePlayerBeforeItsScreenIsMadeLoadsOnceItIs() {
        // The video page hands the player its video as soon as the details are in, which may be before
        // the player's own screen is made.
        PlayVideoFragment player = PlayVideoFragment.newInstance(RuntimeEnvironment.getApplication(), 0L, "");
        player.setVideoSource(1024L, "https://video.example/walk.mp4");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        assertEquals("https://video.example/walk.mp4", ((WLVideoView) player.getView().findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void aVideoLeftWithinHalfASecondOfItsAddressNeverStarts() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WLVideoView video = new WLVideoView(host);
        host.setContentView(video);
        video.setAutoPlay(true); // as the video page's player
        video.setVideoPath("https://video.example/walk.mp4");
        video.release();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AudioManager audio = (AudioManager) host.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(null, shadowOf(audio).getLastAudioFocusRequest());
    }

    @Test
    public void aViewerWhoClosesAVideoCardSendsTheChosenReasonAndTheCardLeavesTheList() throws Exception {
        AccountManagerTest.loginAs("952");
        MainActivity main = videoTab();
        View cardView = cardOf(main, "傍晚的湖边散步");
        RecyclerView rows = (RecyclerView) cardView.getParent();
        Life_ItemBean card = itemOf(main, cardView);
        TextView close = cardView.findViewById(R.id.rl_del);
        assertTrue(close.isShown() && texts(rows).contains("傍晚的湖边散步"));
        // Its close word shows whole on one line; the length reads white on its dark chip, over any cover or none.
        TextView length = cardView.findViewById(R.id.tv_duration);
        int chip = ColorUtils.compositeColors(((ColorDrawable) length.getBackground()).getColor(), Color.WHITE);
        assertTrue(close.getLineCount() == 1
                && Color.luminance(length.getCurrentTextColor()) - Color.luminance(chip) > 0.5f);
        // Neither the tab's nor the page's empty view shows over the filled list.
        assertTrue(StartTest.shownAt(main, main.findViewById(R.id.tv_nodata_btn)).isEmpty()
                && StartTest.shownAt(main, videoList(main).getView().findViewById(R.id.tv_nodata)).isEmpty());

        close.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The card's word says what the popup it opens does (not 删除: the post is another user's).
        assertEquals(((TextView) popup.findViewById(R.id.button)).getText().toString(), close.getText().toString());
        popup.findViewById(R.id.text0).performClick(); // the first reason: already seen
        popup.findViewById(R.id.button).performClick();
        UserProfileActivityTest.waitFor(() -> !SystemEndpoints.dislikes(card.itemId).isEmpty());

        assertEquals(1, SystemEndpoints.dislikes(card.itemId).get(0).get("had_look").getAsInt());
        assertFalse(texts(rows).contains("傍晚的湖边散步"));
    }

    /** The card of the video tab's list that shows the title, scrolled into view. */
    private static View cardOf(MainActivity main, String title) throws InterruptedException {
        VideoListFragment list = null;
        int row = -1;
        for (int i = 0; i < 200 && row < 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            list = videoList(main);
            for (int j = 0; list != null && j < list.items.size(); j++) {
                row = title.equals(((Life_ItemBean) list.items.get(j).data).title) ? j : row;
            }
        }
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        int cardRow = row + 1; // adapter rows: the header, then the items
        rows.scrollToPosition(cardRow);
        UserProfileActivityTest.waitFor(() -> rows.findViewHolderForAdapterPosition(cardRow) != null);
        return rows.findViewHolderForAdapterPosition(cardRow).itemView;
    }

    /** The item a card of the video tab's list shows. */
    private static Life_ItemBean itemOf(MainActivity main, View card) {
        return (Life_ItemBean) videoList(main).items.get(((RecyclerView) card.getParent()).getChildAdapterPosition(card) - 1).data;
    }

    private static VideoListFragment videoList(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof VideoTabFragment && tab.isAdded()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof VideoListFragment && page.getView() != null) {
                        return (VideoListFragment) page;
                    }
                }
            }
        }
        return null;
    }
}
