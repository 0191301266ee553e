package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.tools.ContactsAdapter;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void theContactsAreTheUsersWhoFollowEachOther() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        follow(app, "7202", "user7201");
        follow(app, "7201", "user7202", "user7203");

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsActivity.open(from);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ListView list = contacts.findViewById(R.id.lv_hot);
        ContactsAdapter adapter = (ContactsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        UserProfileActivityTest.waitFor(() -> !adapter.getContacts().isEmpty());

        assertEquals(1, adapter.getContacts().size());
        assertEquals("user7202", adapter.getContacts().get(0).userKey);
        // The back button and title lie in the theme bar above the list, the search box with 搜索 below it.
        cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest.assertOnThemeBar(contacts, R.id.button_back, R.id.tv_title);
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(contacts, contacts.findViewById(R.id.et_search), contacts.findViewById(R.id.tv_search));
        // A phone number that nobody has says so below the search box, and the search's spinner stops.
        ((android.widget.EditText) contacts.findViewById(R.id.et_search)).setText("13912345678");
        contacts.findViewById(R.id.tv_search).performClick();
        android.widget.TextView none = contacts.findViewById(R.id.tv_tips);
        UserProfileActivityTest.waitFor(() -> none.isShown() && !contacts.findViewById(R.id.pb_searching).isShown());
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(contacts, none);
        assertEquals("未找到该用户", none.getText().toString());
        assertEquals(false, contacts.findViewById(R.id.pb_searching).isShown());
    }

    static void follow(Application app, String uid, String... userKeys) throws InterruptedException {
        AccountManagerTest.loginAs(uid);
        AtomicBoolean done = new AtomicBoolean();
        new AttentionApi().addAttentions(app, new ArrayList<>(Arrays.asList(userKeys)), new RequestCollector.SimpleListener() {
            @Override
            public void onSuccess(Object data) {
                done.set(true);
            }

        });
        UserProfileActivityTest.waitFor(done::get);
        assertEquals(true, done.get());
    }
}
