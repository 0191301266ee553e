package cn.ralvitor.ecalendar.tools.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.chatroom.ShopJobsTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressSelectActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void thePlacesNearTheLocatedUserAreListedNearestFirstBeforeASearch() throws Exception {
        // Before location is allowed the page shows its permission prompt, with no spinner over it.
        AddressSelectActivity asking = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
        assertFalse(asking.findViewById(R.id.loadingView).isShown());
        // The prompt says what is wanted, and its 开启定位 control opens the app's settings to allow it.
        android.view.View open = asking.findViewById(R.id.ll_set_permission);
        StartTest.writeScreen(asking, "address-no-permission");
        String words = ChargingReceiverTest.texts(asking.findViewById(R.id.ll_no_permission));
        assertTrue(words, words.contains("请开启定位权限") && ChargingReceiverTest.texts(open).contains("开启定位"));
        StartTest.assertOnScreen(asking, open);
        settingsInstalled();
        open.performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(asking).getNextStartedActivity().getAction());
        ShopJobsTest.locatedAt(30.258, 120.164);
        AddressSelectActivity activity = Robolectric.buildActivity(AddressSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddressSelectActivity.class).putExtra("life_flag", 1).putExtra("address_flag", 0)).setup().get();
        ListView list = activity.findViewById(R.id.listView_search_adress);
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        for (int i = 0; i < 200 && list.getCount() <= rows; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder names = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.append(ChargingReceiverTest.texts(list.getAdapter().getView(i, null, list)).split("\n")[0]).append(';');
        }
        StartTest.writeScreen(activity, "address-near");
        // The bar of the theme colour holds the back icon and the title, which the code tints white.
        android.widget.ImageView back = activity.findViewById(R.id.btn_back);
        assertEquals(activity.getResources().getColor(R.color.color_theme), ((android.graphics.drawable.ColorDrawable) ((android.view.View) back.getParent()).getBackground()).getColor());
        assertEquals(R.drawable.icon_back_black2, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertEquals("添加位置", ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("西湖;西湖文化广场;杭州东站;", names.toString());
    }

    @Test
    public void aSearchWithoutNetworkStopsItsSpinner() throws Exception {
        ShopJobsTest.locatedAt(30.258, 120.164);
        AddressSelectActivity activity = Robolectric.buildActivity(AddressSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddressSelectActivity.class).putExtra("life_flag", 1).putExtra("address_flag", 0)).setup().get();
        ListView list = activity.findViewById(R.id.listView_search_adress);
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        for (int i = 0; i < 200 && list.getCount() <= rows; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The phone loses its network before a place is searched for; the spinner still goes away.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EditText edit = activity.findViewById(R.id.edit_address);
        edit.setText("西湖");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.loadingView).isShown());
    }

    /** The phone's settings app, which opens the app's details page (where its permissions are allowed). */
    public static void settingsInstalled() {
        android.content.pm.ResolveInfo settings = new android.content.pm.ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.InstalledAppDetails";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", RuntimeEnvironment.getApplication().getPackageName(), null)), settings);
    }

    @Test
    public void aSearchedPlaceIsHandedBackAsTheChosenAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // As the question page opens it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddressSelectActivity.class)
                .putExtra("life_flag", 1).putExtra("address_flag", 0);
        AddressSelectActivity activity = Robolectric.buildActivity(AddressSelectActivity.class, start).setup().get();

        assertEquals("取消", ((android.widget.Button) activity.findViewById(R.id.button_delete_position)).getText().toString());
        EditText edit = activity.findViewById(R.id.edit_address);
        edit.setText("西湖");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = activity.findViewById(R.id.listView_search_adress);
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        for (int i = 0; i < 200 && list.getCount() <= rows; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows + 2, list.getCount());

        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String name = shadowOf(activity).getResultIntent().getStringExtra("name");
        assertTrue(name, name.startsWith("西湖"));
    }
}
