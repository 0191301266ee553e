package cn.ralvitor.ecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import appserver.AppServer;

import cn.lannenia.story.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The main screen opens on the tab that its intent names, and a later intent moves it there. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theIntentsTabIsShownFirstAndALaterIntentSwitches() throws Exception {
        AppServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jumpToTab", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.tab_circle).isSelected());
        assertFalse(main.findViewById(R.id.tab_home).isSelected());

        controller.newIntent(new Intent(main, MainActivity.class).putExtra("currentTabPosition", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.tab_video).isSelected());
        assertFalse(main.findViewById(R.id.tab_circle).isSelected());

        // an unknown position falls back to the home tab
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("jumpToTab", 9));
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
