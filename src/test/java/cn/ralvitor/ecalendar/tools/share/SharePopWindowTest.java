package cn.ralvitor.ecalendar.tools.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.tools.life.HotWordAndTopicActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharePopWindowTest {

    @Test
    public void copyLinkPutsTheSharedLinkOnTheClipboard() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharePopWindow window = new SharePopWindow(activity, SharePopWindow.PLATFORM_STYLE);
        window.setShareContent("标题", "正文", "", "https://share.example/post/42");
        window.show();
        assertEquals("取消", ((TextView) window.findViewById(R.id.tv_cancel)).getText().toString());

        window.shareManager.shareTo("cpty_2_clip");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The channel copies on a worker thread, then on the main looper.
        for (int i = 0; i < 100 && !clipboard.hasPrimaryClip(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ClipData clip = clipboard.getPrimaryClip();
        assertNotNull(clip);
        assertEquals("https://share.example/post/42", clip.getItemAt(0).getText().toString());
    }

    @Test
    public void weChatWithoutItsClientOnThePhoneSaysSo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharePopWindow window = new SharePopWindow(activity, SharePopWindow.PLATFORM_STYLE);
        window.setShareContent("标题", "正文", "", "https://share.example/post/43");
        window.show();
        shadowOf(Looper.getMainLooper()).idle();

        ((View) HotWordAndTopicActivityTest.find(window.getWindow().getDecorView(), "微信").getParent()).performClick();

        // The channel checks for the client on a worker thread, then tells the main looper.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("系统未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
