package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.lannenia.story.R;

@RunWith(RobolectricTestRunner.class)
public class FingerPaintActivityTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDrawnStrokeIsSavedAsAPictureForTheCaller() {
        FingerPaintActivity activity = Robolectric.buildActivity(FingerPaintActivity.class).setup().get();
        View canvas = activity.findViewById(R.id.my_view);
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(activity, canvas, activity.findViewById(R.id.btn_pen),
                activity.findViewById(R.id.btn_color), activity.findViewById(R.id.btn_undo), activity.findViewById(R.id.btn_more));
        // Back and save, tinted white, sit on the theme colour's bar; save shows its tick.
        View back = activity.findViewById(R.id.button1);
        ImageView save = activity.findViewById(R.id.btn_save);
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(activity, back, save);
        assertEquals(activity.getResources().getColor(R.color.color_theme),
                ((ColorDrawable) ((View) back.getParent()).getBackground()).getColor());
        assertEquals(R.drawable.icon_sure, shadowOf(save.getDrawable()).getCreatedFromResId());
        touch(canvas, MotionEvent.ACTION_DOWN, 20, 20);
        touch(canvas, MotionEvent.ACTION_MOVE, 60, 80);
        touch(canvas, MotionEvent.ACTION_MOVE, 120, 90);
        touch(canvas, MotionEvent.ACTION_UP, 120, 90);

        activity.findViewById(R.id.btn_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getStringExtra("filePath"));
        assertTrue(saved.getPath(), saved.isFile() && saved.length() > 0);
    }
}
