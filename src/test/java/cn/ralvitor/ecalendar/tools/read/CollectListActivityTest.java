package cn.ralvitor.ecalendar.tools.read;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class CollectListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Signs out again: the settings cache outlives the test. */
    @After
    public void signOut() {
        AccountManagerTest.loginAs("");
    }

    @Test
    public void aCollectedPostIsListedInTheCollections() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Someone publishes a post ...
        AccountManagerTest.loginAs("880781");
        Hashtable<String, String> post = new Hashtable<>();
        post.put("content", "周末去西湖划船");
        CommonParams.addCommonParams(context, post);
        String tid = new JSONObject(CommonParams.getInstance().post("https://api.example/lizhi/api/post/posting", post))
                .getJSONObject("data").getString("tid");
        // ... and a reader collects it, as the details page does.
        AccountManagerTest.loginAs("880782");
        Hashtable<String, String> header = new Hashtable<>();
        CommonParams.addCommonParams(context, header);
        CommonParams.getInstance().postJson("https://pc.newsfeed.example/peacock/api/zhwnl/v1/colls", header,
                new JSONObject().put("type", "post").put("value", tid).toString());

        CollectListActivity activity = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        for (int i = 0; i < 200 && list.getCount() <= extra; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(extra + 1, list.getCount());
        assertEquals(StartTest.shownAt(activity, activity.findViewById(R.id.btn_edit)).bottom, StartTest.shownAt(activity, list).top);
        LifeListItem item = (LifeListItem) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("周末去西湖划船", ((Life_ItemBean) item.data).title);
    }
}
