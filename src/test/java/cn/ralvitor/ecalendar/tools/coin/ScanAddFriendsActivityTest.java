package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanAddFriendsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    public void theUsersFriendCodeFromTheServerIsShownAsAQrCode() throws Exception {
        ScanAddFriendsActivity activity = Robolectric.buildActivity(ScanAddFriendsActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        ImageView qr = activity.findViewById(R.id.iv_qr);
        for (int i = 0; i < 200 && qr.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(qr.getDrawable());
        assertTrue(qr.getDrawable().getIntrinsicWidth() > 0);
        // The name that the server keeps for the user.
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("用户"));
        // The scan button shows in the bar; QQ, 微信 and 朋友圈 stand side by side under the code.
        StartTest.writeScreen(activity, "scan-add-friends");
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.iv_scanner));
        Rect code = StartTest.shownAt(activity, qr);
        Rect qq = StartTest.shownAt(activity, activity.findViewById(R.id.tv_share_qq));
        Rect moments = StartTest.shownAt(activity, activity.findViewById(R.id.tv_share_pyq));
        assertTrue(code + " over " + qq + " and " + moments, qq.top >= code.bottom && moments.top == qq.top && moments.left > qq.right);
    }
}
