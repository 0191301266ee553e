package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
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
import cn.ralvitor.ecalendar.bean.net.PublishPostRespBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.PostPublisher;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class SpecialSubjectDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aSubjectListsThePostsPublishedUnderItsLabel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("7701");
        AtomicReference<PublishPostRespBean> published = new AtomicReference<>();
        new PostPublisher(app, new NetRequestHelper.NetCallback<PublishPostRespBean>() {
            @Override
            public void onSuccess(PublishPostRespBean response) {
                published.set(response);
            }
        }).publishPostFull(null, null, "小猫今天学会了开门", "", "", "", "", "", "", "", "", "", 0,
                "宠物", "4", "", null, 0);
        UserProfileActivityTest.waitFor(() -> published.get() != null);

        // A feed item of a subject opens it by its id (ETADLayout.openItem).
        SpecialSubjectDetailActivity subject = Robolectric.buildActivity(SpecialSubjectDetailActivity.class,
                new Intent(app, SpecialSubjectDetailActivity.class).putExtra("id", "4")).setup().get();
        ListView list = subject.findViewById(R.id.listView);
        UserProfileActivityTest.waitFor(() -> lists(list, "小猫今天学会了开门"));

        assertTrue(lists(list, "小猫今天学会了开门"));
        // Its row shows the post's title on the screen, below the bar with the back button.
        cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest.assertOnThemeBar(subject, R.id.btn_back);
        StartTest.shownAt(subject, list);
        TextView row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            row = title != null && "小猫今天学会了开门".contentEquals(title.getText()) ? title : row;
        }
        assertNotNull(row);
        StartTest.assertOnScreen(subject, row);
    }

    @Test
    public void aSubjectWithNothingInItShowsTheNoDataView() throws Exception {
        SpecialSubjectDetailActivity subject = Robolectric.buildActivity(SpecialSubjectDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpecialSubjectDetailActivity.class).putExtra("id", "7799")).setup().get();
        View noData = subject.findViewById(R.id.rl_no_data);
        UserProfileActivityTest.waitFor(() -> noData.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, subject.findViewById(R.id.pull_to_refresh_layout).getVisibility());
    }

    private static boolean lists(ListView list, String title) {
        LifeFeedAdapter adapter = (LifeFeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(((Life_ItemBean) ((LifeListItem) adapter.getItem(i)).data).title)) {
                return true;
            }
        }
        return false;
    }
}
