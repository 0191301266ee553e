package cn.ralvitor.ecalendar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeMoneySucceedActivityTest {

    @Test
    public void aWeChatWithdrawalTellsItsChannelAndOffersToOpenWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ExchangeMoneySucceedActivity.open(caller, 0);
        ExchangeMoneySucceedActivity activity = Robolectric.buildActivity(ExchangeMoneySucceedActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.tv_tips)).getText().toString().contains("微信"));

        StartTest.writeScreen(activity, "exchange-money-succeed");
        // The open-WeChat row shows its word on the screen.
        ViewGroup open = activity.findViewById(R.id.ll_open_wechat);
        StartTest.assertOnScreen(activity, open, open.getChildAt(0));
        assertEquals("打开微信", ((TextView) open.getChildAt(0)).getText().toString());
        open.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_positive).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
    }
}
