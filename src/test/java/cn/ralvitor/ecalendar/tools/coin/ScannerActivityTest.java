package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import cn.lannenia.story.R;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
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
    }
}
