package cn.ralvitor.ecalendar.settings.test.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.chatroom.RedPacketJobsTest;
import cn.ralvitor.ecalendar.dialog.InviteRewardDialog;
import cn.ralvitor.ecalendar.dialog.NewUserWelfareDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.media.WLVideoView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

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

/** The debug screen opens the new user's welfare, the star dialog, the group invite, the invite code with its reward, the log-in offer, the scan campaign's join card, the treasure box's group packet, the scan campaign's packets, the team's share card, the report reasons, the coins card, the agreement, the sent red packet's card and the video tester, which plays the address typed into it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestVideoActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    public void theDebugScreenOpensTheVideoTesterThatPlaysATypedAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A friend's invite code (as the profile brings it), which the new user types in below.
        LoginResult friend = AccountManagerTest.register(app, "13400004703", "friend1234");
        AccountManager.syncUserData(friend.uid, friend.accessToken, null, app);
        AccountManagerTest.await(() -> !TextUtils.isEmpty(UserPrefs.getInstance(app).getInviteCode()));
        String friendCode = UserPrefs.getInstance(app).getInviteCode();
        assertEquals("1000", AccountManagerTest.register(app, "13400004702", "debug1234").status);
        DebugEntryActivity debug = Robolectric.buildActivity(DebugEntryActivity.class,
                new Intent(app, DebugEntryActivity.class)).setup().get();
        // The loading view waits for its debug entry (Loading) instead of showing from the start.
        assertEquals(android.view.View.GONE, debug.findViewById(R.id.loadingView).getVisibility());
        // The star-dialog entry names itself instead of a blank strip.
        assertEquals("Obtain star dialog", ((TextView) debug.findViewById(R.id.tv_obtain_star_dialog)).getText().toString());
        // A new account's welfare of the day (300金币) shows on a white card over the page.
        AccountManagerTest.await(() -> ShadowDialog.getLatestDialog() instanceof NewUserWelfareDialog);
        Dialog welfare = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(debug, welfare, "debug-welfare");
        StartTest.assertOnCard(welfare.findViewById(R.id.rl_dialog), Color.WHITE, welfare.findViewById(R.id.tv_coin));
        welfare.findViewById(R.id.iv_close).performClick();
        // The star entry's dialog says +2 and 邀请好友成功 on its dark card (the colour ObtainStarDialog gives it).
        debug.findViewById(R.id.tv_obtain_star_dialog).performClick();
        Dialog star = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(debug, star, "debug-star");
        StartTest.assertOnCard(star.findViewById(R.id.ll_root_view), 0xff222222, star.findViewById(R.id.tv_star), star.findViewById(R.id.tv_tips));
        // The group invite's card shows 取消 and 确定 whole, each on one line.
        debug.findViewById(R.id.tv_test_friend_auto_bind).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(debug, invite, "debug-group-invite");
        for (int id : new int[]{R.id.btn_deny, R.id.btn_accept}) {
            assertEquals(((TextView) invite.findViewById(id)).getText() + " on one line", 1, ((TextView) invite.findViewById(id)).getLineCount());
        }
        invite.findViewById(R.id.btn_deny).performClick();
        // The invite entry, 输入邀请码 and the friend's code pay the reward on a card headed by its title,
        // 红包 reading on its red and the close control showing.
        debug.findViewById(R.id.tv_invite_code).performClick();
        AccountManagerTest.await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.et_input)).setText(friendCode);
        code.findViewById(R.id.iv_done).performClick();
        AccountManagerTest.await(() -> ShadowDialog.getLatestDialog() instanceof InviteRewardDialog);
        Dialog reward = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(debug, reward, "debug-invite-reward");
        int[] title = new int[2], below = new int[2];
        reward.findViewById(R.id.tv_title).getLocationInWindow(title);
        for (int id : new int[]{R.id.tv_tips, R.id.tv_group_name, R.id.bt_ok}) {
            reward.findViewById(id).getLocationInWindow(below);
            assertTrue(below[1] + " under the title at " + title[1], title[1] < below[1]);
        }
        TextView label = reward.findViewById(R.id.tv_group_label);
        int red = ((GradientDrawable) label.getBackground().getCurrent()).getColor().getDefaultColor();
        assertTrue(Math.abs(Color.luminance(label.getCurrentTextColor()) - Color.luminance(red)) > 0.5f);
        ImageView close = reward.findViewById(R.id.iv_close);
        assertTrue(close.isShown() && close.getDrawable() != null && close.getWidth() > 0 && close.getHeight() > 0);
        // On a 320dp-wide phone (a 256dp card) the title still reads whole, inside its row and left of the close.
        View window = reward.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        TextView head = reward.findViewById(R.id.tv_title);
        assertTrue(head.getLeft() + ".." + head.getRight() + " left of the close at " + close.getLeft(), head.getLeft() >= 0
                && head.getRight() <= close.getLeft() && head.getLayout().getLineWidth(0) <= head.getWidth());
        close.performClick();
        assertFalse(reward.isShowing());
        // A new user with no friend's code taps 没有邀请码 and gets through: no error, and the card names the coins paid.
        String newcomer = AccountManagerTest.register(app, "13400004705", "nocode1234").uid;
        debug.findViewById(R.id.tv_invite_code).performClick();
        AccountManagerTest.await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.button2).performClick();
        AccountManagerTest.await(() -> ShadowDialog.getLatestDialog() instanceof InviteRewardDialog || ShadowToast.showedToast("邀请码不存在"));
        assertFalse(ShadowToast.showedToast("邀请码不存在") || choice.isShowing());
        assertEquals(debug.getString(R.string.gain_invite_coins, RedPacketJobsTest.gold(newcomer)),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        // The log-in offer's card shows its close control and 立即登录, which opens the log-in screen.
        debug.findViewById(R.id.tv_login_home_dialog).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(debug, login, "debug-login-home");
        View wechat = login.findViewById(R.id.ll_wechat_login);
        StartTest.assertOnCard((View) wechat.getParent(), Color.WHITE, ((ViewGroup) wechat).getChildAt(0), login.findViewById(R.id.tv_wait));
        StartTest.assertControlsOn((View) wechat.getParent(), login.findViewById(R.id.iv_close), wechat);
        wechat.performClick();
        assertFalse(login.isShowing());
        assertEquals(RegistAndLoginActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
        // The scan campaign's join card and its packets, the treasure box's group packet and the team's share card show
        // their close control and their button (take, 知道了, 去聊聊, 发到小队) on the card; close, the only way out of the
        // uncancellable ones, leaves each. Each row: the debug entry, the card, its close control, its button.
        int[][] cards = {{R.id.tv_scan_qr_dialog_1, R.id.rl_dialog, R.id.iv_close, R.id.iv_take},
                {R.id.tv_scan_qr_dialog_2, R.id.ll_dialog, R.id.iv_close, R.id.iv_btn},
                {R.id.tv_treasure_box, R.id.rl_dialog, R.id.ic_close, R.id.tv_positive},
                {R.id.tv_aid_share_dialog, R.id.rl_dialog, R.id.iv_close, R.id.ll_ok}};
        for (int[] entry : cards) {
            debug.findViewById(entry[0]).performClick();
            Dialog card = ShadowDialog.getLatestDialog();
            StartTest.writeDialog(debug, card, "debug-" + debug.getResources().getResourceEntryName(entry[0]));
            StartTest.assertControlsOn(card.findViewById(entry[1]), card.findViewById(entry[2]), card.findViewById(entry[3]));
            card.findViewById(entry[2]).performClick();
            assertFalse(card.isShowing());
        }
        // 举报's reasons read in grey on their ground, and a tapped one in the theme colour on the ground of a picked one.
        debug.findViewById(R.id.tv_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(debug, report, "debug-report");
        ViewGroup reasons = report.findViewById(R.id.rv_reasons);
        assertReadsOnItsGround(reasons.getChildAt(0).findViewById(R.id.tv_reason));
        View second = reasons.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        reasons.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, second.getX() + 10, second.getY() + 10, 0));
        reasons.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, second.getX() + 10, second.getY() + 10, 0));
        StartTest.writeDialog(debug, report, "debug-report-picked");
        TextView picked = reasons.getChildAt(1).findViewById(R.id.tv_reason);
        assertEquals(debug.getResources().getColor(R.color.color_theme), picked.getCurrentTextColor());
        assertReadsOnItsGround(picked);
        report.dismiss();
        // 获取了 in white and its coins in yellow read on the coins card's dark ground.
        debug.findViewById(R.id.tv_spread_gold).performClick();
        Dialog gold = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(debug, gold, "debug-spread-gold");
        StartTest.assertOnCard((View) gold.findViewById(R.id.tv_coin).getParent(), 0xff222222, gold.findViewById(R.id.tv_coin));
        gold.dismiss();
        // The agreement's text scrolls on its card above 同意 and 不同意, which show whole.
        debug.findViewById(R.id.tv_agreement_dialog).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(debug, agreement, "debug-agreement");
        StartTest.assertControlsOn(agreement.findViewById(R.id.rl_container), agreement.findViewById(R.id.tv_content), agreement.findViewById(R.id.tv_agree), agreement.findViewById(R.id.tv_disagree));
        for (int id : new int[]{R.id.tv_agree, R.id.tv_disagree}) {
            TextView button = agreement.findViewById(id);
            assertTrue(button.getText() + " " + button.getHeight() + "px high", button.getHeight() >= button.getLineHeight());
        }
        agreement.findViewById(R.id.tv_agree).performClick();
        assertFalse(agreement.isShowing());
        // The sent red packet's card, a dialog's width, asks whether 确定 goes to the group that got it.
        debug.findViewById(R.id.tv_send_red_packet_succeed).performClick();
        Dialog sent = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(debug, sent, "debug-red-packet-sent");
        View card = (View) sent.findViewById(R.id.tv_ok).getParent();
        StartTest.assertControlsOn(card, sent.findViewById(R.id.tv_ok), sent.findViewById(R.id.tv_cancel));
        String asked = cn.ralvitor.ecalendar.charging.ChargingReceiverTest.texts(card);
        assertTrue(asked + " on a card " + card.getWidth() + " wide", asked.contains("去群里") && card.getWidth() > 1080 / 2);
        sent.dismiss();
        debug.findViewById(R.id.tv_video).performClick();
        Intent videoIntent = shadowOf(debug).getNextStartedActivity();
        assertEquals(TestVideoActivity.class.getName(), videoIntent.getComponent().getClassName());

        TestVideoActivity video = Robolectric.buildActivity(TestVideoActivity.class, videoIntent).setup().get();
        ((EditText) video.findViewById(R.id.et_url)).setText(" https://video.app.example/clip.mp4 ");
        // 播放 and 清除 show under the video view, which takes the room left.
        StartTest.assertOnScreen(video, video.findViewById(R.id.tv_play), video.findViewById(R.id.tv_clear));
        StartTest.writeScreen(video, "debug-video-tester");
        video.findViewById(R.id.tv_play).performClick();
        assertEquals("https://video.app.example/clip.mp4", ((WLVideoView) video.findViewById(R.id.video_view)).getVideoPath());
    }

    /** The text's colour stands apart in luminance from its ground's at its middle. */
    private static void assertReadsOnItsGround(TextView text) {
        Bitmap ground = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
        text.getBackground().setBounds(0, 0, text.getWidth(), text.getHeight());
        text.getBackground().draw(new Canvas(ground));
        int at = ground.getPixel(text.getWidth() / 2, text.getHeight() / 2);
        assertTrue(text.getText() + " in #" + Integer.toHexString(text.getCurrentTextColor()) + " on #" + Integer.toHexString(at),
                Math.abs(Color.luminance(text.getCurrentTextColor()) - Color.luminance(at)) > 0.4f);
    }
}
