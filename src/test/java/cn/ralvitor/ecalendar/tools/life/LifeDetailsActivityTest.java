package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.notebook.NoteCommunityApi;

@RunWith(RobolectricTestRunner.class)
public class LifeDetailsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aPostsDetailsPageShowsItsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserPrefs.getInstance(app).setUserUid("7301");
        SettingsCache.getInstance(app).setUid("7301");
        String published = NoteCommunityApi.getInstance().publishPost(app, "", "", "", "", "河边的柳树发芽了",
                "", "", "", "", "", "", "", "", "");
        String tid = new JSONObject(published).getJSONObject("data").getString("tid");

        LifeDetailsActivity details = open(tid);
        View root = details.getWindow().getDecorView();
        UserProfileActivityTest.waitFor(() -> shows(root, "河边的柳树发芽了"));

        assertTrue(shows(root, "河边的柳树发芽了"));
        assertEquals(View.GONE, details.findViewById(R.id.ll_deleted).getVisibility());
    }

    @Test
    public void aPostThatIsGoneShowsTheDeletedNotice() throws Exception {
        LifeDetailsActivity details = open("7399");
        View deleted = details.findViewById(R.id.ll_deleted);
        UserProfileActivityTest.waitFor(() -> deleted.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, deleted.getVisibility());
    }

    /** Opens a post the way a chat notice does. */
    private static LifeDetailsActivity open(String tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeDetailsActivity.class);
        intent.putExtra("ad_item_id", 0L);
        intent.putExtra("tid", tid);
        intent.putExtra("position", 1);
        intent.putExtra("origin", 1);
        return Robolectric.buildActivity(LifeDetailsActivity.class, intent).setup().get();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
