package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.FriendshipInfoBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivityTest;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.ralvitor.ecalendar.tools.coin.api.FriendshipNetUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    public void aCodeThatIsNoFriendCodeShowsTheServersHintUnderTheFrame() throws Exception {
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // What the camera would hand over after decoding a code.
        activity.onScannerCompletion(new Result("https://elsewhere.example/some/code", null, null,
                BarcodeFormat.QR_CODE), null, null);

        TextView tip = activity.findViewById(R.id.tv_unsupported_tip);
        for (int i = 0; i < 200 && tip.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("暂不支持该二维码", tip.getText().toString());
        // 我的二维码, in white, lies on the dark ground where the camera's picture shows.
        StartTest.writeScreen(activity, "scanner");
        Rect words = StartTest.shownAt(activity, activity.findViewById(R.id.tv_add_friends));
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(screen));
        assertTrue(Color.red(screen.getPixel(words.left + 2, words.top + 2)) < 0x80);
    }

    @Test
    public void aFriendsCodeScannedByAnotherUserOpensTheChatWithThatFriendAndClosesTheScanner() throws Exception {
        // The friend code that the friend's own code screen shows, as the app asks for it.
        AccountManagerTest.loginAs("61001");
        AtomicReference<String> code = new AtomicReference<>();
        FriendshipNetUnit.getFriendshipInfo(RuntimeEnvironment.getApplication(), "61001",
                new NetRequestHelper.NetCallback<FriendshipInfoBean>() {
                    @Override
                    public void onSuccess(FriendshipInfoBean response) {
                        code.set(response.data.qr_friend_info);
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
        for (int i = 0; i < 200 && code.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(code.get());

        AccountManagerTest.loginAs("61002");
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        activity.onScannerCompletion(new Result(code.get(), null, null, BarcodeFormat.QR_CODE), null, null);
        Intent chat = null;
        for (int i = 0; i < 200 && chat == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            chat = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chat);
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("61001", ((FriendsRelationRespBean) chat.getSerializableExtra(SingleChatActivity.EXTRA_TARGET_BEAN)).data.friend_uid);
        assertTrue(activity.isFinishing());
        // the chat names the friend, as the server knows it
        SingleChatActivityTest.bindableP2PService();
        SingleChatActivity opened = Robolectric.buildActivity(SingleChatActivity.class, chat).setup().get();
        TextView title = opened.findViewById(R.id.tv_title);
        for (int i = 0; i < 200 && title.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("用户61001", title.getText().toString());
        AccountManagerTest.loginAs("");
    }
}
