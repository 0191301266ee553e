package cn.ralvitor.ecalendar.tools.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.ecalendar.tools.share.channel.ShareCallback;
import cn.ralvitor.ecalendar.tools.share.channel.WeiboShare;

@RunWith(RobolectricTestRunner.class)
public class WeiBoShareActivityTest {

    @Test
    public void aPostTheWeiboClientRefusesIsReportedAsFailedAndTheScreenCloses() {
        ShareManager manager = ShareManager.getInstance(RuntimeEnvironment.getApplication());
        final int[] failures = {0};
        manager.registerProcessor("weibo", new WeiboShare(manager, 0).setCallback(new ShareCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int error, String msg) {
                failures[0]++;
            }

            @Override
            public void onSuccess(String msg) {
            }

            @Override
            public void onFinish() {
            }
        }));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiBoShareActivity.class);
        intent.putExtra("text", "#示例应用# 一条动态");
        WeiBoShareActivity activity = Robolectric.buildActivity(WeiBoShareActivity.class, intent).setup().get();

        assertEquals(1, failures[0]);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(cn.lannenia.story.R.string.share_fail)));
    }

    @Test
    public void anArticleSharedToWeiboLeavesOutTheAppFooterThatTheWeiboTagsAlreadyName() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharePopWindow window = new SharePopWindow(activity, SharePopWindow.PLATFORM_STYLE);
        // As the article page sets it: the title as content, the title and the app's footer for Weibo.
        window.setShareContentWithExtra("一篇文章", "", "", "https://share.example/post/42", "");
        window.setWeiboText("一篇文章" + activity.getString(cn.lannenia.story.R.string.share_from_zhwnl));

        window.shareManager.shareTo("weibo");

        Intent post = null;
        for (int i = 0; i < 100 && post == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            post = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("#示例应用#一篇文章@示例应用\nhttps://share.example/post/42示例应用 聊出美好生活", post.getStringExtra("text"));
    }

    @Test
    public void aLongEnglishTitleIsCutToFitWeiboAndStillPosted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharePopWindow window = new SharePopWindow(activity, SharePopWindow.PLATFORM_STYLE);
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            title.append("Walking through the old town at dawn. ");
        }
        window.setShareContentWithExtra(title.toString(), "", "", "https://share.example/post/42", "");
        window.setWeiboText(title.toString());
        window.initShareStrategies();

        window.shareManager.shareTo("weibo");

        Intent post = null;
        for (int i = 0; i < 100 && post == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            post = shadowOf(activity).getNextStartedActivity();
        }
        // An ASCII character weighs half: the tag and 174 characters fill the 92 units left beside
        // the link.
        assertEquals("#示例应用#" + title.substring(0, 174) + "......https://share.example/post/42示例应用 聊出美好生活",
                post.getStringExtra("text"));
    }
}
