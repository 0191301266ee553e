package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.push.PushNotificationHandler;

@RunWith(RobolectricTestRunner.class)
public class LifeListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aCommunityPushOpensTheListAndItsFollowTabCanBeChosen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PushNotificationHandler.jumpByType(from, 2);
        LifeListActivity list = Robolectric.buildActivity(LifeListActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // With nothing posted, 发现 says so on the screen, with the words of the tap that loads it again.
        View noData = list.findViewById(R.id.ll_no_data);
        UserProfileActivityTest.waitFor(noData::isShown);
        StartTest.assertOnScreen(list, noData);
        assertTrue(ChargingReceiverTest.texts(noData), ChargingReceiverTest.texts(noData).contains("点击重试"));

        list.findViewById(R.id.rl_focus).performClick();
        UserProfileActivityTest.waitFor(() -> list.findViewById(R.id.iv_focus).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_focus).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.iv_find).getVisibility());
        // The chosen tab's text reads on its bar, and the back control's white icon on what lies behind it.
        TextView chosen = list.findViewById(R.id.tv_focus);
        assertTrue(Math.abs(Color.luminance(chosen.getCurrentTextColor()) - Color.luminance(ground(chosen))) > 0.5f);
        assertTrue(Math.abs(Color.luminance(Color.WHITE) - Color.luminance(ground(list.findViewById(R.id.btn_back)))) > 0.5f);
        StartTest.assertListShown(list, list.findViewById(R.id.rl_focus), list.findViewById(R.id.rl_life_list), null, "life-list");
    }

    /** The colour that the view's own or nearest parent's plain background paints behind it. */
    private static int ground(View view) {
        while (!(view.getBackground() instanceof ColorDrawable)) {
            view = (View) view.getParent();
        }
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
