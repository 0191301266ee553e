package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest;
import cn.ralvitor.ecalendar.tools.life.cycle.LifePublishSelectCycleActivity;
import cn.ralvitor.ecalendar.bean.net.LifePersonalInfoResponseBean;
import cn.ralvitor.ecalendar.tools.life.net.UserInfoLoader;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class LifePublishActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aPublishedPostCountsOnItsAuthorsProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("606");

        LifePublishActivity activity = Robolectric.buildActivity(LifePublishActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_content)).setText("今天的晚霞特别好看，大家出来走走");
        activity.findViewById(R.id.btn_ok).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());

        AtomicReference<LifePersonalInfoResponseBean> profile = new AtomicReference<>();
        UserInfoLoader loader = new UserInfoLoader();
        loader.setInfoCallback(new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onSuccess(LifePersonalInfoResponseBean response) {
                profile.set(response);
            }

            @Override
            public void onError() {
            }
        });
        loader.loadUserInfo(app, "user606", "");
        for (int i = 0; i < 200 && profile.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, profile.get().data.stats.postCount);
        assertTrue(profile.get().data.isSelf);
    }

    @Test
    public void aQuickSecondTapOnPublishSendsThePostOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("608");

        LifePublishActivity activity = Robolectric.buildActivity(LifePublishActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_content)).setText("周末去郊外看油菜花，人不多");
        // The second tap comes before the first publish thread has run: holding the main queue
        // keeps that thread at its first message until both taps are done.
        synchronized (Looper.getMainLooper().getQueue()) {
            activity.findViewById(R.id.btn_ok).performClick();
            Thread.sleep(200);
            activity.findViewById(R.id.btn_ok).performClick();
        }
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        Thread.sleep(500);

        AtomicReference<LifePersonalInfoResponseBean> profile = new AtomicReference<>();
        UserInfoLoader loader = new UserInfoLoader();
        loader.setInfoCallback(new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onSuccess(LifePersonalInfoResponseBean response) {
                profile.set(response);
            }

            @Override
            public void onError() {
            }
        });
        loader.loadUserInfo(app, "user608", "");
        for (int i = 0; i < 200 && profile.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, profile.get().data.stats.postCount);
    }

    @Test
    public void withNoCirclesThePickerSaysSoInItsMiddleAndItsCloseButtonCloses() throws Exception {
        AccountManagerTest.loginAs("607");
        LifePublishActivity publish = Robolectric.buildActivity(LifePublishActivity.class).setup().get();
        // Back, the title that opens the picker and 发布 lie on the screen's bar of the theme colour.
        UserInfoSettingsActivityTest.assertOnThemeBar(publish, R.id.btn_back, R.id.ll_title, R.id.btn_ok);
        assertEquals("发布", ((TextView) publish.findViewById(R.id.btn_ok)).getText().toString());
        publish.findViewById(R.id.ll_title).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        LifePublishSelectCycleActivity picker = Robolectric.buildActivity(LifePublishSelectCycleActivity.class, pick).setup().get();
        TextView empty = picker.findViewById(R.id.tv_empty);
        UserProfileActivityTest.waitFor(() -> empty.isShown() && empty.length() > 0);
        Rect shown = StartTest.shownAt(picker, empty);
        assertTrue(empty.getText() + " at " + shown, "暂无".contentEquals(empty.getText())
                && Math.abs(shown.centerX() - 540) < 100 && shown.top > 480 && shown.bottom < 1440);
        View close = picker.findViewById(R.id.ll_close);
        StartTest.assertOnScreen(picker, close);
        assertEquals("关闭\n", ChargingReceiverTest.texts(close));
        close.performClick();
        assertTrue(picker.isFinishing());
    }
}
