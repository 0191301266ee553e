package cn.ralvitor.ecalendar.question;

import static cn.ralvitor.ecalendar.charging.ChargingReceiverTest.texts;
import static cn.ralvitor.ecalendar.publish.BrokeNewsStatisticsActivityTest.waitFor;
import static cn.ralvitor.ecalendar.tools.life.HotWordAndTopicActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.question.detail.QuestionDetailAndChatRoomActivity;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.ralvitor.ecalendar.tools.life.fishpool.ActivityAndShopScreensTest;
import cn.ralvitor.ecalendar.tools.tag.ChannelManageActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Q&A channel of the main screen: its question list, and a question's detail with its answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone, on which the list's rows show
public class QuestionMainFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** A call of the Q&A server as the user's app makes it, with a JSON body; its answer. */
    private static JsonObject post(String path, String uid, String json) throws Exception {
        return ActivityAndShopScreensTest.send("https://api.example" + path + "?uid=" + uid, "application/json", json);
    }

    /** The view of the text, or the nearest of its parents that takes a tap. */
    private static View tapTarget(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void theQaChannelAddedOnTheMainScreenListsTheQuestionsAndADetailShowsItsAnswers() throws Exception {
        AccountManagerTest.loginAs("961");
        // The user is located by West Lake; the first question is asked a kilometre north of it, the second with no place.
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocation("杭州", "浙江", "西湖区", "101210101",
                "30.25", "120.14", "西湖区北山街", "330106", "0571", "浙江省", "");
        JsonObject asked = post("/task/api/coin/auth/qa/question/publish", "962",
                "{\"title\":\"小区附近哪里可以游泳\",\"lat\":\"30.26\",\"lon\":\"120.14\"}");
        String id = JsonParser.parseString(asked.get("data").getAsString()).getAsJsonObject().get("id").getAsString();
        post("/task/api/coin/auth/qa/question/publish", "963", "{\"title\":\"周末去哪里看樱花\"}");
        post("/task/api/coin/auth/qa/answer", "964", "{\"question_id\":\"" + id + "\",\"content\":\"体育馆有室内泳池\"}");
        post("/task/api/coin/auth/qa/answer", "965", "{\"question_id\":\"" + id + "\",\"content\":\"公园旁边的游泳馆人少\"}");

        // The main screen's channel manager (the button beside the channels) adds the Q&A channel.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View channels = main.findViewById(R.id.indicator);
        waitFor(() -> find(channels, "推荐") != null);
        // The channel manager's button lies beside the channels.
        StartTest.assertOnScreen(main, main.findViewById(R.id.iv_more));
        main.findViewById(R.id.iv_more).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        ChannelManageActivity manager = Robolectric.buildActivity(ChannelManageActivity.class, opened).setup().get();
        waitFor(() -> find(manager.findViewById(R.id.recyclerView), "问答") != null);
        find(manager.findViewById(R.id.recyclerView), "问答").performClick();
        manager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> find(channels, "问答") != null);
        tapTarget(channels, "问答").performClick();

        View pages = main.findViewById(R.id.viewPager);
        waitFor(() -> texts(pages).contains("小区附近哪里可以游泳") && texts(pages).contains("周末去哪里看樱花"));
        assertTrue(texts(pages), texts(pages).contains("小区附近哪里可以游泳") && texts(pages).contains("周末去哪里看樱花"));
        TextView near = tapTarget(pages, "小区附近哪里可以游泳").findViewById(R.id.tv_distance);
        assertTrue(near.isShown() && "1111m".contentEquals(near.getText()));
        assertFalse(tapTarget(pages, "周末去哪里看樱花").findViewById(R.id.tv_distance).isShown());
        // The ask button lies over the list (once frames are drawn till the pager's scroll to the page ends) and opens the question form.
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        View ask = pages.findViewById(R.id.iv_ask_other);
        waitFor(() -> {
            main.getWindow().getDecorView().draw(frame);
            return StartTest.shownAt(main, ask).width() == ask.getWidth()
                    && pages.getScrollX() == ((ViewPager) pages).getCurrentItem() * pages.getWidth();
        });
        StartTest.assertOnScreen(main, ask);
        // A row's avatar stands at the left of the asker's name, not centred under the texts.
        Rect avatar = StartTest.shownAt(main, tapTarget(pages, "小区附近哪里可以游泳").findViewById(R.id.iv_header));
        Rect name = StartTest.shownAt(main, tapTarget(pages, "小区附近哪里可以游泳").findViewById(R.id.tv_name));
        assertTrue(avatar + " " + name, avatar.width() < 270 && avatar.right <= name.left && avatar.top < name.bottom);
        assertEquals(StartTest.shownAt(main, pages).bottom, StartTest.shownAt(main, ((View) ask.getParent()).findViewById(R.id.recyclerView)).bottom);
        // It lies clear of the coin entry and of the newcomer card above it, so that a tap on its middle reaches it.
        Rect button = StartTest.shownAt(main, ask), coins = StartTest.shownAt(main, main.findViewById(R.id.rl_head_line));
        Rect card = StartTest.shownAt(main, main.findViewById(R.id.rl_new_comer));
        assertTrue(button + " clear of the coin entry at " + coins + " and the newcomer card at " + card, coins.width() > 0
                && !Rect.intersects(button, coins) && card.height() > 0 && !Rect.intersects(button, card));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, button.exactCenterX(), button.exactCenterY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PublishQuestionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tapTarget(pages, "小区附近哪里可以游泳").performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionDetailAndChatRoomActivity.class.getName(), opened.getComponent().getClassName());
        QuestionDetailAndChatRoomActivity detail = Robolectric.buildActivity(QuestionDetailAndChatRoomActivity.class, opened).setup().get();
        View answers = detail.getWindow().getDecorView();
        // Drawn as the screen is: the refresh that loads the question starts when its pull-down ends in a frame.
        waitFor(() -> {
            answers.draw(frame);
            return texts(answers).contains("体育馆有室内泳池") && texts(answers).contains("公园旁边的游泳馆人少");
        });
        assertTrue(texts(answers), texts(answers).contains("小区附近哪里可以游泳") && texts(answers).contains("体育馆有室内泳池")
                && texts(answers).contains("公园旁边的游泳馆人少"));

        // A question with no answer says so in the middle of its page.
        tapTarget(pages, "周末去哪里看樱花").performClick();
        QuestionDetailAndChatRoomActivity none = Robolectric.buildActivity(QuestionDetailAndChatRoomActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View page = none.getWindow().getDecorView();
        waitFor(() -> {
            page.draw(frame);
            return find(page, none.getString(R.string.ques_empty_other)) != null;
        });
        Rect note = StartTest.shownAt(none, find(page, none.getString(R.string.ques_empty_other)));
        assertTrue(note.toString(), note.width() > 0 && note.width() < 1080 && Math.abs(note.centerX() - 540) <= 1);
    }
}
