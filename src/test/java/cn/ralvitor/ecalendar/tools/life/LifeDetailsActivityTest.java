package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;

import appserver.AppServer;
import appserver.SystemEndpoints;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivityTest;
import cn.ralvitor.ecalendar.dialog.LoginDetailDialog;
import cn.ralvitor.ecalendar.dialog.ReceiveCoinDialog;
import cn.ralvitor.ecalendar.dialog.ReportReasonDialog;
import cn.ralvitor.ecalendar.publish.video.VideoRecordActivityTest;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.ralvitor.ecalendar.tools.coin.award.CoinRules;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardPrefs;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardUtils;
import cn.ralvitor.ecalendar.tools.notebook.NoteCommunityApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifeDetailsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aPostsDetailsPageShowsItsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserPrefs.getInstance(app).setUserUid("7301");
        SettingsCache.getInstance(app).setUid("7301");
        String published = NoteCommunityApi.getInstance().publishPost(app, "", "", "", "", "河边的柳树发芽了",
                "", "", "", "", "", "", "", "", "");
        String tid = new JSONObject(published).getJSONObject("data").getString("tid");

        LifeDetailsActivity details = open(tid);
        View root = details.getWindow().getDecorView();
        UserProfileActivityTest.waitFor(() -> shows(root, "河边的柳树发芽了"));

        assertTrue(shows(root, "河边的柳树发芽了"));
        assertEquals(View.GONE, details.findViewById(R.id.ll_deleted).getVisibility());
        // Its like and comment controls show below it.
        StartTest.assertListShown(details, null, details.findViewById(R.id.tv_appreciate),
                null, "life-details");
        assertTrue(StartTest.shownAt(details, details.findViewById(R.id.tv_add_comment)).height() > 0);
        // 评论 opens the sheet: 热门评论 heads the hot block (which content_root holds), 最新评论 the latest list under it.
        PostInteractionManager.getInstance().sendReply(details, "柳絮飞了", tid, "", "");
        details.findViewById(R.id.tv_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup hot = sheet.findViewById(R.id.ll_comments);
        ListView list = sheet.findViewById(R.id.list_view);
        UserProfileActivityTest.waitFor(() -> hot.getChildCount() == 1 && list.getCount() == list.getHeaderViewsCount() + 1);
        StartTest.writeDialog(details, sheet, "life-details-comments");
        View hotHead = HotWordAndTopicActivityTest.find(sheet.findViewById(R.id.content_root), "热门评论"),
                latestHead = HotWordAndTopicActivityTest.find(sheet.findViewById(R.id.ll_comment_title), "最新评论"),
                latest = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        View[] down = {hotHead, hot, latestHead, latest};
        for (int i = 1; i < down.length; i++) {
            Rect above = StartTest.shownIn(down[i - 1]), below = StartTest.shownIn(down[i]);
            assertTrue(i + ": " + above + " over " + below, down[i - 1].isShown() && above.height() > 0 && above.bottom <= below.top);
        }
        // ⋯ on one's own comment: 举报 and 删除, each whole on the menu's ground; 举报 opens the report sheet, 删除 asks first.
        hot.getChildAt(0).findViewById(R.id.imageView_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        TextView report = menu.findViewById(R.id.textView1), delete = menu.findViewById(R.id.textView2);
        assertEquals("举报 删除", report.getText() + " " + delete.getText());
        int ground = ((ColorDrawable) menu.getBackground()).getColor();
        StartTest.assertOnCard(menu, ground, report, delete);
        for (TextView item : new TextView[] {report, delete}) {
            assertTrue(item.getText() + " in the " + menu.getWidth() + "x" + menu.getHeight() + " menu", item.getLeft() >= 0 && item.getRight() <= menu.getWidth()
                    && item.getBottom() <= menu.getHeight() && item.getLineCount() == 1 && item.getLayout().getLineWidth(0) <= item.getWidth()
                    && item.getLayout().getHeight() <= item.getHeight() && Math.abs(Color.luminance(item.getCurrentTextColor()) - Color.luminance(ground)) > 0.5f);
        }
        report.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportReasonDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        hot.getChildAt(0).findViewById(R.id.imageView_more).performClick();
        delete.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除这条评论吗？", ((TextView) ask.findViewById(R.id.textView2)).getText().toString());
        // Deleted, the comment leaves the hot block, and the block goes with its head.
        ask.findViewById(R.id.button1).performClick();
        UserProfileActivityTest.waitFor(() -> hot.getChildCount() == 0);
        assertFalse(hotHead.isShown());
    }

    @Test
    public void aPostThatIsGoneShowsTheDeletedNotice() throws Exception {
        LifeDetailsActivity details = open("7399");
        View deleted = details.findViewById(R.id.ll_deleted);
        UserProfileActivityTest.waitFor(() -> deleted.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, deleted.getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aReaderWhoDislikesAFeedArticleSendsTheChosenTagForItsItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("7302");
        String published = NoteCommunityApi.getInstance().publishPost(app, "", "", "", "", "湖上的船",
                "", "", "", "", "", "", "", "", "");
        String tid = new JSONObject(published).getJSONObject("data").getString("tid");
        LifeDetailsActivity details = openArticle(tid, "{\"name\":\"湖边日报\",\"items\":[{\"name\":\"划船\",\"id\":31}]}");
        // The foot bar's 去聊天 and the read coin show on the screen, 展开全文 under the folded article; unfolded, 赞 and 不喜欢 show.
        UserProfileActivityTest.waitFor(() -> shows(details.findViewById(R.id.ll_bottom)) && shows(details.findViewById(R.id.rl_read_coin)));
        StartTest.assertOnScreen(details, details.findViewById(R.id.ll_go_chat), details.findViewById(R.id.rl_read_coin));
        View more = details.findViewById(R.id.ll_height_more);
        assertTrue(shows(more) && more.getHeight() > 0);
        more.performClick();
        StartTest.assertOnScreen(details, details.findViewById(R.id.ll_center_zan), details.findViewById(R.id.ll_center_dislike));
        StartTest.writeScreen(details, "news-details");
        // 赞 counts up: the article opened again reads the praise back from the server.
        details.findViewById(R.id.ll_center_zan).performClick();
        UserProfileActivityTest.waitFor(() -> "1赞".equals(((TextView) details.findViewById(R.id.tv_center_zan)).getText().toString()));
        TextView praised = openArticle(tid, "").findViewById(R.id.tv_center_zan);
        UserProfileActivityTest.waitFor(() -> "1赞".equals(praised.getText().toString()));
        assertEquals("1赞", praised.getText().toString());

        details.findViewById(R.id.ll_center_dislike).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView reasons = dialog.findViewById(R.id.listView);
        reasons.performItemClick(reasons.getAdapter().getView(3, null, reasons), 3, 0);
        dialog.findViewById(R.id.text_ok).performClick();
        UserProfileActivityTest.waitFor(() -> !SystemEndpoints.dislikes(Long.parseLong(tid)).isEmpty());

        List<com.google.gson.JsonObject> sent = SystemEndpoints.dislikes(Long.parseLong(tid));
        assertEquals(1, sent.size());
        assertEquals("[31]", sent.get(0).get("tags").toString());
        assertFalse(dialog.isShowing());
        // The page's room history, as initChatHistory builds it for a headline topic (theme_type head_topic,
        // which no details merge of this build reads), shows a text of the room.
        new DetailChatHistoryView(details, null, details.findViewById(R.id.layout_chat_history), Long.parseLong(tid))
                .setMessages(Collections.singletonList(ChatRoomMessageBuilder.createChatRoomTextMessage("room" + tid, "潮水几点到")));
        assertEquals(1, SingleChatActivityTest.rowsShowing(details.findViewById(R.id.recycler_chat_history), "潮水几点到"));
        StartTest.writeScreen(details, "news-details-chat-history");
    }

    @Test
    public void aReaderWhoReadsAnArticleToTheEndOfItsCountDownIsShownTheCoinsItEarned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManagerTest.register(app, "13400002461", "read1234").status);
        String published = NoteCommunityApi.getInstance().publishPost(app, "", "", "", "", "山间的小路",
                "", "", "", "", "", "", "", "", "");
        String tid = new JSONObject(published).getJSONObject("data").getString("tid");
        LifeDetailsActivity details = openArticle(tid, "");
        WebView[] page = new WebView[1];
        UserProfileActivityTest.waitFor(() -> (page[0] = VideoRecordActivityTest.find(details.getWindow().getDecorView(), WebView.class)) != null
                && shadowOf(page[0]).getWebChromeClient() != null);
        shadowOf(page[0]).getWebChromeClient().onProgressChanged(page[0], 100);

        UserProfileActivityTest.waitFor(() -> CoinRules.textTaskId > 0);
        // The reader's count-down runs out: it asks the server for the read's award, as the page's count-down does.
        ReadAwardUtils.endReadAward(app, false, tid, tid);
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof ReceiveCoinDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReceiveCoinDialog && dialog.isShowing());
        assertEquals("+10金币", ((TextView) dialog.findViewById(R.id.tv_coins)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aGuestWhoReadsAnArticleToTheEndOfItsCountDownIsAskedToLogIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String tid = "7303";
        AccountManagerTest.loginAs("");
        ReadAwardPrefs.getInstance(app).setShowLoginTipsDialogTime(0);
        LifeDetailsActivity details = openArticle(tid, "");
        // The guest's count-down runs out: a card asks to log in, with its close control.
        ReadAwardUtils.endReadAward(app, false, tid, tid);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof LoginDetailDialog && ask.isShowing());
        StartTest.writeDialog(details, ask, "news-details-login");
        View login = ask.findViewById(R.id.ll_wechat_login);
        StartTest.assertOnCard((View) login.getParent(), Color.WHITE, ((ViewGroup) login).getChildAt(0));
        assertTrue(shows(ask.findViewById(R.id.iv_close)) && ask.findViewById(R.id.iv_close).getHeight() > 0);
        ask.findViewById(R.id.iv_close).performClick();
        assertFalse(ask.isShowing());
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        // Asked again three days on, the guest goes to log in.
        ReadAwardPrefs.getInstance(app).setShowLoginTipsDialogTime(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        ReadAwardUtils.endReadAward(app, false, tid, tid);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ask.isShowing());
        login.performClick();
        assertFalse(ask.isShowing());
        assertEquals(RegistAndLoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** As a feed card (ETADLayout) opens its article: the item id, its page, the card's source and tags. */
    private static LifeDetailsActivity openArticle(String tid, String dislikeTags) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, LifeDetailsActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent intent = new Intent(app, LifeDetailsActivity.class);
        intent.putExtra("ad_item_id", Long.parseLong(tid));
        intent.putExtra("tid", tid);
        intent.putExtra("go_to_url", "https://h5.app.example/news/" + tid + ".html");
        intent.putExtra("transDislikeTags", dislikeTags);
        return Robolectric.buildActivity(LifeDetailsActivity.class, intent).setup().get();
    }

    /** Opens a post the way a chat notice does. */
    private static LifeDetailsActivity open(String tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeDetailsActivity.class);
        intent.putExtra("ad_item_id", 0L);
        intent.putExtra("tid", tid);
        intent.putExtra("position", 1);
        intent.putExtra("origin", 1);
        return Robolectric.buildActivity(LifeDetailsActivity.class, intent).setup().get();
    }

    private static boolean shows(View view) {
        return view != null && view.isShown();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
