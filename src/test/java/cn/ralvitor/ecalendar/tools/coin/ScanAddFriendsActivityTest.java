package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import cn.lannenia.story.R;

@RunWith(RobolectricTestRunner.class)
public class ScanAddFriendsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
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
    }
}
