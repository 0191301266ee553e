package cn.ralvitor.ecalendar.question.answer;

import static cn.ralvitor.ecalendar.publish.BrokeNewsStatisticsActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.widget.EditText;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.net.QuesDetailResultBean;
import cn.ralvitor.ecalendar.bean.net.QuestionContent;
import cn.ralvitor.ecalendar.bean.net.StringResponse;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.question.QuestionApi;
import cn.ralvitor.ecalendar.question.detail.QuestionDetailApi;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AnswerQuesActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void anAnswerIsSentAndShowsUnderItsQuestion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("8");
        QuestionContent question = new QuestionContent();
        question.title = "附近哪里有好吃的早餐店";
        String[] id = new String[1];
        QuestionApi.publishOrEditQuestion(app, false, question, new NetRequestHelper.NetCallback<StringResponse>() {
            @Override
            public void onSuccess(StringResponse response) {
                try {
                    id[0] = new JSONObject(response.data).getString("id");
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        });
        waitFor(() -> id[0] != null);
        assertNotNull(id[0]);

        Intent start = new Intent(app, AnswerQuesActivity.class)
                .putExtra("question_id", id[0]).putExtra("question_title", question.title);
        AnswerQuesActivity activity = Robolectric.buildActivity(AnswerQuesActivity.class, start).setup().get();
        // The bar: 取消 at the left and 发布 at the right of one row, above the question.
        Rect cancel = StartTest.shownAt(activity, activity.findViewById(R.id.tv_cancel));
        Rect publish = StartTest.shownAt(activity, activity.findViewById(R.id.tv_publish));
        assertTrue(cancel + " " + publish, cancel.right < 360 && publish.left > 720 && publish.top < cancel.bottom
                && publish.bottom <= StartTest.shownAt(activity, activity.findViewById(R.id.tv_question_title)).top);
        ((EditText) activity.findViewById(R.id.et_content)).setText("路口那家豆浆油条很好吃");
        activity.findViewById(R.id.tv_publish).performClick();
        waitFor(activity::isFinishing);
        assertEquals("回答发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id[0], shadowOf(activity).getResultIntent().getStringExtra("question_id"));

        QuesDetailResultBean[] detail = new QuesDetailResultBean[1];
        new QuestionDetailApi().loadDetail(app, 1, id[0], new NetRequestHelper.ContextCallback<QuesDetailResultBean>(app) {
            @Override
            public void onSuccess(@NonNull QuesDetailResultBean response) {
                detail[0] = response;
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        waitFor(() -> detail[0] != null);
        assertEquals(1, detail[0].data.answers.content.size());
        assertTrue(detail[0].data.answers.content.get(0).content.contains("豆浆油条"));
    }
}
