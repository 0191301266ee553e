package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.android.volley.VolleyError;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.ScanQrActivityInfoBean;
import cn.ralvitor.ecalendar.bean.gson.FriendshipParseInfoBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.tools.coin.api.CoinNetUnit;
import cn.ralvitor.ecalendar.tools.coin.api.FriendshipNetUnit;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQrRedPacketActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Signs out again: the settings cache outlives the test. */
    @After
    public void signOut() {
        AccountManagerTest.loginAs("");
    }

    /** Runs the main looper until done holds, or about eight seconds have passed. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    public void aFriendsScanOfTheCodeGivesARedPacketThatOpensToCoins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("880771");
        AtomicReference<String> code = new AtomicReference<>();
        CoinNetUnit.fetchScanQrActivityInfo(context, new NetRequestHelper.NetCallback<ScanQrActivityInfoBean>() {
            @Override
            public void onSuccess(ScanQrActivityInfoBean bean) {
                code.set(bean.data.qr_info);
            }
        });
        waitFor(() -> code.get() != null);

        // A friend scans it.
        AccountManagerTest.loginAs("880772");
        AtomicReference<Object> scanned = new AtomicReference<>();
        FriendshipNetUnit.parseFriendshipQr(context, code.get(), new NetRequestHelper.NetCallback<FriendshipParseInfoBean>() {
            @Override
            public void onResponse(FriendshipParseInfoBean bean) {
                scanned.set(bean);
            }

            @Override
            public void onError(VolleyError error) {
                scanned.set(error);
            }
        });
        waitFor(() -> scanned.get() != null);

        AccountManagerTest.loginAs("880771");
        ScanQrRedPacketActivity activity = Robolectric.buildActivity(ScanQrRedPacketActivity.class).setup().get();
        TextView packets = activity.findViewById(R.id.tv_red_packet);
        waitFor(() -> packets.getText().toString().startsWith("1个"));
        assertEquals("1个红包待领取", packets.getText().toString());
        StartTest.assertListShown(activity, activity.findViewById(R.id.iv_close), activity.findViewById(R.id.fl_qr),
                activity.findViewById(R.id.tv_share_pyq), "scan-qr-redpacket");
        // The friend count and the reward, which the page colours white, read on the tip's own ground.
        TextView tips = activity.findViewById(R.id.tv_tips2);
        int ground = ((ColorDrawable) tips.getBackground()).getColor();
        ForegroundColorSpan[] spans = ((Spanned) tips.getText()).getSpans(0, tips.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        for (ForegroundColorSpan span : spans) {
            assertNotEquals(ground, span.getForegroundColor());
        }
        assertNotEquals(ground, tips.getCurrentTextColor());

        // One packet waiting: its dialog opens by itself.
        Dialog receive = ShadowDialog.getLatestDialog();
        // Its card shows with the take and close buttons on it; closed, it leaves the packet to the bar.
        StartTest.writeDialog(activity, receive, "scan-qr-redpacket-dialog");
        StartTest.assertControlsOn(receive.findViewById(R.id.rl_dialog), receive.findViewById(R.id.iv_take), receive.findViewById(R.id.iv_close));
        receive.findViewById(R.id.iv_close).performClick();
        assertFalse(receive.isShowing());
        activity.findViewById(R.id.ll_red_packet).performClick();
        assertTrue(receive.isShowing());
        receive.findViewById(R.id.iv_take).performClick();
        waitFor(() -> packets.getText().toString().startsWith("0个"));
        assertEquals("0个红包待领取", packets.getText().toString());
        // The page of what the packet held.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(opened), opened != null && String.valueOf(opened.getExtras()).contains("coin=50"));
    }
}
