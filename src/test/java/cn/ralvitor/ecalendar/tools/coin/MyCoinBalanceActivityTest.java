package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import cn.ralvitor.ecalendar.bean.gson.coin.CheckInTodayResultBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;

@RunWith(RobolectricTestRunner.class)
public class MyCoinBalanceActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Whether a row of the coin details reads "签到", the check-in's coins. */
    private static boolean listsCheckIn(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (shows(adapter.getView(i, null, list), "签到")) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void theCoinsOfTodaysCheckInAreListedInTheCoinDetails() throws Exception {
        final CountDownLatch checkedIn = new CountDownLatch(1);
        CoinTaskApi.checkInToday(RuntimeEnvironment.getApplication(), new NetRequestHelper.NetCallback<CheckInTodayResultBean>() {
            @Override
            public void onSuccess(CheckInTodayResultBean response) {
                checkedIn.countDown();
            }

            @Override
            public void onError(VolleyError error) {
                checkedIn.countDown();
            }
        });
        for (int i = 0; i < 200 && checkedIn.getCount() > 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(checkedIn.await(1, TimeUnit.SECONDS));

        MyCoinBalanceActivity activity = Robolectric.buildActivity(MyCoinBalanceActivity.class).setup().get();
        ListView list = null;
        for (int i = 0; i < 200 && (list == null || !listsCheckIn(list)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MyCoinDetailsFragment && fragment.getView() != null) {
                    list = (ListView) ((MyCoinDetailsFragment) fragment).getListView();
                }
            }
        }
        assertTrue(list != null && listsCheckIn(list));
    }
}
