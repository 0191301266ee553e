package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.net.PublishPostRespBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.PostPublisher;

@RunWith(RobolectricTestRunner.class)
public class VerifyFeedActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aCaptainRecommendsAPostOfTheGroupAndTheCountKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserPrefs.getInstance(app).setUserUid("7601");
        SettingsCache.getInstance(app).setUid("7601");
        AtomicReference<PublishPostRespBean> published = new AtomicReference<>();
        new PostPublisher(app, new NetRequestHelper.NetCallback<PublishPostRespBean>() {
            @Override
            public void onSuccess(PublishPostRespBean response) {
                published.set(response);
            }
        }).publishPost(null, new long[]{7602}, "群里的第一条帖子", "", "", "", "", "", "", "", "", "", 0);
        UserProfileActivityTest.waitFor(() -> published.get() != null);

        VerifyFeedActivity review = open();
        UserProfileActivityTest.waitFor(() -> review.findViewById(R.id.tv_recommend) != null);
        review.findViewById(R.id.tv_recommend).performClick();
        TextView result = review.findViewById(R.id.tv_result);
        UserProfileActivityTest.waitFor(() -> result.getText().length() > 0);
        assertEquals("已选择：推荐", result.getText().toString());

        TextView recommended = open().findViewById(R.id.tv_recommend_num);
        UserProfileActivityTest.waitFor(() -> "1".equals(recommended.getText().toString()));
        assertEquals("1", recommended.getText().toString());
    }

    private static VerifyFeedActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyFeedActivity.open(from, 7602, 0);
        return Robolectric.buildActivity(VerifyFeedActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }
}
