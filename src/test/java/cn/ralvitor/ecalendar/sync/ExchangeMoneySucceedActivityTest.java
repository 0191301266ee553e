package cn.ralvitor.ecalendar.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import cn.lannenia.story.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExchangeMoneySucceedActivityTest {

    @Test
    public void aWeChatWithdrawalTellsItsChannelAndOffersToOpenWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ExchangeMoneySucceedActivity.open(caller, 0);
        ExchangeMoneySucceedActivity activity = Robolectric.buildActivity(ExchangeMoneySucceedActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.tv_tips)).getText().toString().contains("微信"));

        activity.findViewById(R.id.ll_open_wechat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_positive).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
    }
}
