package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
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
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.CheckInTodayResultBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCoinBalanceActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The row of a flows list that reads "签到", the check-in's coins, or null. */
    private static View checkInRow(ListView list) {
        ListAdapter adapter = list == null ? null : list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, "签到")) {
                return row;
            }
        }
        return null;
    }

    /** The text of the row's amount (text_num). */
    private static String amount(View row) {
        return ((TextView) row.findViewById(R.id.text_num)).getText().toString();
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
    public void theCoinsOfTodaysCheckInAreListedAsIncomeInTheCoinAndCashDetails() throws Exception {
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
        ListView coins = null;
        ListView money = null;
        for (int i = 0; i < 200 && (checkInRow(coins) == null || checkInRow(money) == null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MyCoinDetailsFragment && fragment.getView() != null) {
                    coins = (ListView) ((MyCoinDetailsFragment) fragment).getListView();
                } else if (fragment instanceof MyBalanceDetailsFragment) {
                    money = (ListView) ((MyBalanceDetailsFragment) fragment).getListView();
                }
            }
        }
        // the check-in is income: its coins and its cash are shown with a plus
        assertTrue(amount(checkInRow(coins)), amount(checkInRow(coins)).startsWith("+"));
        assertTrue(amount(checkInRow(money)), amount(checkInRow(money)).startsWith("+"));
        // The header, on the coin tab, names its figures.
        assertEquals("今日累计获得金币(个)", ((TextView) activity.findViewById(R.id.text_today_tips)).getText().toString());
        assertEquals("昨日金币", ((TextView) activity.findViewById(R.id.text_yesterday_tips)).getText().toString());
        assertEquals("累计金币", ((TextView) activity.findViewById(R.id.text_total_tips)).getText().toString());

        // Opened on the cash tab, its header shows the balance and yesterday's income as the numbers under their labels.
        MyCoinBalanceActivity cash = Robolectric.buildActivity(MyCoinBalanceActivity.class,
                new android.content.Intent().putExtra("select_tab", MyCoinBalanceActivity.TAB_MONEY)).setup().get();
        TextView balance = cash.findViewById(R.id.text_today_num), yesterday = cash.findViewById(R.id.text_yesterday_num);
        for (int i = 0; i < 200 && balance.getText().toString().matches("0\\.0+"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StartTest.writeScreen(cash, "coin-balance-cash");
        // 提现, which the see-through bar shows white at the top, lies over the header's theme-coloured ground.
        assertEquals(cash.getResources().getColor(R.color.white), ((TextView) cash.findViewById(R.id.text_withdraw)).getCurrentTextColor());
        assertEquals(cash.getResources().getColor(R.color.color_theme),
                ((ColorDrawable) ((View) cash.findViewById(R.id.text_today_tips).getParent()).getBackground()).getColor());
        assertTrue(balance.getText().toString(), balance.getText().toString().matches("\\d+\\.\\d\\d"));
        assertEquals("+0.00", yesterday.getText().toString());
        // The bar's divider waits for the header to scroll under it, so no line crosses 零钱余额(元).
        assertEquals(View.INVISIBLE, cash.findViewById(R.id.view_line).getVisibility());
    }
}
