package cn.ralvitor.ecalendar.settings;

import static cn.ralvitor.ecalendar.sync.account.AccountManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/** The user picks one more label from the server's list beside the one chosen before, and the two are saved. */
@RunWith(RobolectricTestRunner.class)
public class UserTagSettingActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aLabelPickedFromTheListIsSavedBesideTheOneChosenBefore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManagerTest.register(app, "13500004826", "tags1234").status);
        Intent intent = new Intent(app, UserTagSettingActivity.class).putExtra("select_tag", "{\"兴趣\":[\"美食\"]}");
        UserTagSettingActivity activity = Robolectric.buildActivity(UserTagSettingActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.tv_select_num);
        assertEquals("1", count.getText().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() > 0);
        // 确定 lies in the theme colour's bar beside the back button; no loading view shows once the labels are listed.
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.btn_back, R.id.tv_sure);
        assertFalse(activity.findViewById(R.id.loadingView).isShown() || activity.findViewById(R.id.loading_post).isShown());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Row 0 heads the first category, row 1 is 美食, row 2 the next label.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("2", count.getText().toString());
        activity.findViewById(R.id.tv_sure).performClick();
        await(activity::isFinishing);
    }

    @Test
    public void aFailedLoadShowsItsWordsInTheAreaThatRetriesOnATap() throws Exception {
        AppServer.stop();
        UserTagSettingActivity activity = Robolectric.buildActivity(UserTagSettingActivity.class).setup().get();
        LoadingView loading = activity.findViewById(R.id.loadingView);
        View retry = loading.getEmptyView();
        await(retry::isShown);
        // The error's words show on the screen inside the area that takes the tap, and no loading image beside them.
        TextView words = loading.findViewById(R.id.tv_empty);
        StartTest.assertOnScreen(activity, words);
        assertEquals(activity.getString(R.string.load_failed), words.getText().toString());
        assertTrue(StartTest.shownAt(activity, retry).contains(StartTest.shownAt(activity, words)));
        assertFalse(loading.findViewById(R.id.iv_loading).isShown());
        AppServer.start();
        retry.performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() > 0 && !loading.isShown());
    }
}
