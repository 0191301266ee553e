package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.search.net.SearchNet;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class HotWordAndTopicActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aWordThatWasSearchedIsAHotWordAndATapSearchesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("7801");
        SearchNet.getSearchResultUrl(app, "桂花糕做法", "", 6, null);

        // The search reaches the server on a network thread; the page is opened again until it has.
        HotWordAndTopicActivity hot = null;
        RecyclerView words = null;
        for (int attempt = 0; attempt < 5 && (words == null || find(words, "桂花糕做法") == null); attempt++) {
            hot = Robolectric.buildActivity(HotWordAndTopicActivity.class).setup().get();
            RecyclerView list = hot.findViewById(R.id.recyclerView_word);
            UserProfileActivityTest.waitFor(() -> find(list, "桂花糕做法") != null);
            words = list;
        }
        View row = null;
        for (int i = 0; i < words.getChildCount(); i++) {
            if (find(words.getChildAt(i), "桂花糕做法") != null) {
                row = words.getChildAt(i);
            }
        }
        assertNotNull(row);

        assertEquals(1920, StartTest.shownAt(hot, hot.findViewById(R.id.scrollView)).bottom);
        row.performClick();
        Intent search = shadowOf(hot).getNextStartedActivity();
        assertEquals("桂花糕做法", search.getStringExtra("EXTRA_KEYWORD"));
    }

    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
