package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import appserver.AppServer;
import appserver.FeedActiveEndpoints;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.net.PublishPostRespBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.PostPublisher;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class VerifyFeedActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aCaptainRecommendsAPostOfTheGroupAndTheCountKeepsIt() throws Exception {
        publishInto(7602);

        VerifyFeedActivity review = open(7602);
        UserProfileActivityTest.waitFor(() -> review.findViewById(R.id.tv_recommend) != null);
        review.findViewById(R.id.tv_recommend).performClick();
        TextView result = review.findViewById(R.id.tv_result);
        UserProfileActivityTest.waitFor(() -> result.getText().length() > 0);
        assertEquals("已选择：推荐", result.getText().toString());

        TextView recommended = open(7602).findViewById(R.id.tv_recommend_num);
        UserProfileActivityTest.waitFor(() -> "1".equals(recommended.getText().toString()));
        assertEquals("1", recommended.getText().toString());
        // Each count of the header says what it counts.
        assertEquals("累计收益(元)\n0\n1\n今日帖子\n1\n今日推荐\n0\n今日预计收益(元)\n\n",
                cn.ralvitor.ecalendar.charging.ChargingReceiverTest.texts(recommended.getRootView().findViewById(R.id.ll_verify_info)));
    }

    @Test
    public void aPostTurnedDownWithAReasonShowsTheReasonAndIsNotCounted() throws Exception {
        FeedActiveEndpoints.addRefuseReason(31, "照片与店铺无关");
        publishInto(7603);

        VerifyFeedActivity review = open(7603);
        UserProfileActivityTest.waitFor(() -> review.findViewById(R.id.tv_un_recommend) != null);
        review.findViewById(R.id.tv_un_recommend).performClick();
        UserProfileActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog reasons = ShadowDialog.getLatestDialog();
        RecyclerView list = reasons.findViewById(R.id.rv_reasons);
        UserProfileActivityTest.waitFor(() -> list.getChildCount() > 0);
        View first = list.getChildAt(0);
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        String reason = ((TextView) list.getChildAt(0).findViewById(R.id.tv_reason)).getText().toString();
        assertEquals("照片与店铺无关", reason);
        reasons.findViewById(R.id.tv_ok).performClick();
        TextView result = review.findViewById(R.id.tv_result);
        UserProfileActivityTest.waitFor(() -> result.getText().length() > 0);
        assertEquals("已选择：不推荐|" + reason, result.getText().toString());

        TextView counts = open(7603).findViewById(R.id.tv_post_num);
        UserProfileActivityTest.waitFor(() -> "1".equals(counts.getText().toString()));
        assertEquals("0", ((TextView) counts.getRootView().findViewById(R.id.tv_recommend_num)).getText().toString());
    }

    private static void publishInto(long groupId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("7601");
        AtomicReference<PublishPostRespBean> published = new AtomicReference<>();
        new PostPublisher(app, new NetRequestHelper.NetCallback<PublishPostRespBean>() {
            @Override
            public void onSuccess(PublishPostRespBean response) {
                published.set(response);
            }
        }).publishPost(null, new long[]{groupId}, "群里的第一条帖子", "", "", "", "", "", "", "", "", "", 0);
        UserProfileActivityTest.waitFor(() -> published.get() != null);
    }

    private static VerifyFeedActivity open(long groupId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyFeedActivity.open(from, groupId, 0);
        return Robolectric.buildActivity(VerifyFeedActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }
}
