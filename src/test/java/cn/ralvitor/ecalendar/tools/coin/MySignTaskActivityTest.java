package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySignTaskActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Signs out again: the settings cache outlives the test. */
    @After
    public void signOut() {
        AccountManagerTest.loginAs("");
    }

    @Test
    public void openingTheTasksChecksTheUserInAndListsTheTaskCards() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("880731");

        MySignTaskActivity activity = Robolectric.buildActivity(MySignTaskActivity.class).setup().get();
        View sign = activity.findViewById(R.id.ll_sign);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        boolean wasShown = false;
        for (int i = 0; i < 300 && !(wasShown && sign.getVisibility() == View.GONE); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            wasShown |= list.getAdapter().getItemCount() > 0;
        }
        // Once checked in, the sign button gives way to the treasure box.
        assertEquals(View.GONE, sign.getVisibility());
        assertTrue(list.getAdapter().getItemCount() > 4);
        // The task cards take the room below the title bar, several of them on the screen at once.
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.button_back), list);
        assertTrue(list.getChildCount() > 4);
        StartTest.writeScreen(activity, "sign-task");
        // The check-in card's action (分享日签, 看视频+n) lies in its tap area, and a day's words in the cell the code colours.
        ViewGroup slot = list.findViewById(R.id.ll_share).isShown() ? list.findViewById(R.id.ll_share) : list.findViewById(R.id.ll_video);
        Rect word = StartTest.shownAt(activity, slot.getChildAt(0));
        assertTrue(word + " in " + StartTest.shownAt(activity, slot), ((TextView) slot.getChildAt(0)).length() > 0
                && word.height() > 0 && StartTest.shownAt(activity, slot).contains(word));
        assertEquals(list.findViewById(R.id.ll_content), list.findViewById(R.id.tv_day).getParent());
        // The check-in's dialog shows its day card as a tap area with a size and its button with a word.
        Dialog signed = ShadowDialog.getLatestDialog();
        TextView more = signed.findViewById(R.id.tv_coin_2);
        assertTrue(signed.findViewById(R.id.ll_btn).getHeight() > 0 && more.isShown() && more.getHeight() > 0 && more.length() > 0);
        // Opening the box shows its coins in white over the dimmed page.
        activity.findViewById(R.id.ll_open_box).performClick();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == signed; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView coins = ShadowDialog.getLatestDialog().findViewById(R.id.tv_coin);
        assertTrue(coins.getText() + "", coins.getText().toString().endsWith("金币") && coins.isShown()
                && coins.getCurrentTextColor() == activity.getResources().getColor(R.color.white));
        // The box's button, now counting down to the next box, is a button of the theme colour on the screen.
        View box = activity.findViewById(R.id.fl_time_coin);
        StartTest.writeScreen(activity, "sign-task-box-opened");
        StartTest.assertOnScreen(activity, box);
        assertEquals(activity.getResources().getColor(R.color.color_theme), ((ColorDrawable) box.getBackground()).getColor());
        // Its countdown reads minutes:seconds.
        String left = cn.ralvitor.ecalendar.charging.ChargingReceiverTest.texts(activity.findViewById(R.id.ll_count_down)).replace("\n", "");
        assertTrue(left, left.matches("\\d\\d:[0-5]\\d"));
        // The share poster is laid out for its picture, off the screen.
        ViewGroup share = activity.findViewById(R.id.ll_share);
        assertTrue(StartTest.shownAt(activity, share).isEmpty() && share.getChildCount() > 0 && share.getWidth() > 0);
        // A task's 去完成 sits beside its title, not in a full-width line above it.
        TextView button = list.findViewById(R.id.tv_btn);
        Rect title = StartTest.shownAt(activity, ((View) button.getParent()).findViewById(R.id.tv_title));
        Rect shown = StartTest.shownAt(activity, button);
        assertTrue(button.getText() + " at " + shown + ", its title at " + title, button.length() > 0
                && shown.width() < list.getWidth() / 3 && shown.top < title.bottom && shown.bottom > title.top);
        // 规则 opens the rules, instead of a blank dimmed page.
        list.findViewById(R.id.tv_rule).performClick();
        String rules = cn.ralvitor.ecalendar.charging.ChargingReceiverTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(rules, rules.startsWith("签到规则\n1. "));
    }
}
