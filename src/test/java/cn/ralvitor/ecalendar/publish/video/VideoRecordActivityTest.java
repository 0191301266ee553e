package cn.ralvitor.ecalendar.publish.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.RecordVideoResult;
import cn.ralvitor.ecalendar.publish.PublishNewsActivity;
import cn.ralvitor.ecalendar.publish.video.widget.CaptureButton;
import cn.ralvitor.ecalendar.publish.video.widget.CaptureLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aConfirmedPhotoIsHandedToThePublishScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, VideoRecordActivity.class)
                .putExtra(VideoRecordActivity.EXTRA_FROM, VideoRecordActivity.RecordMode.MODE_PHOTO);
        // Not yet allowed, the camera asks for it in words and a button that read on their ground.
        View ok = Robolectric.buildActivity(VideoRecordActivity.class, start).setup().get().findViewById(R.id.tv_ok);
        for (View text : new View[]{((ViewGroup) ok.getParent()).getChildAt(0), ok}) {
            View ground = text;
            while (!(ground.getBackground() instanceof ColorDrawable)) {
                ground = (View) ground.getParent();
            }
            float luminance = Color.luminance(((ColorDrawable) ground.getBackground()).getColor());
            assertTrue(((TextView) text).getText() + " reads", text.isShown() && ((TextView) text).length() > 0
                    && Math.abs(Color.luminance(((TextView) text).getCurrentTextColor()) - luminance) > 0.4f);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, start).setup().get();
        View camera = activity.findViewById(R.id.jcameraview);

        CaptureButton shutter = find(camera, CaptureButton.class);
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        // The confirm button of the capture layout (after the shutter and the cancel button).
        CaptureLayout buttons = find(camera, CaptureLayout.class);
        buttons.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(PublishNewsActivity.class.getName(), opened.getComponent().getClassName());
        RecordVideoResult photo = opened.getParcelableExtra(PublishNewsActivity.EXTRA_RECORD_RESULT);
        assertEquals(2, photo.type);
        assertTrue(new File(photo.imagePath).isFile());
    }

    /** The camera screen of the intent, on which the shutter is held for 5 s and the video confirmed. */
    public static VideoRecordActivity recordAndConfirm(Intent start) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, start).setup().get();
        View camera = activity.findViewById(R.id.jcameraview);

        CaptureButton shutter = find(camera, CaptureButton.class);
        long down = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        long up = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 10, 10, 0));
        find(camera, CaptureLayout.class).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aLongPressRecordsAVideoThatGoesBackToThePost() {
        // The fish pool's post screen asks for a video this way.
        android.app.Activity post = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VideoRecordActivity.startForResult(post, VideoRecordActivity.RecordMode.MODE_VIDEO, 7);
        VideoRecordActivity activity = recordAndConfirm(shadowOf(post).getNextStartedActivity());

        assertTrue(activity.isFinishing());
        RecordVideoResult video = shadowOf(activity).getResultIntent().getParcelableExtra(VideoRecordActivity.EXTRA_RESULT);
        assertEquals(1, video.type);
        assertTrue(video.videoPath.endsWith(".mp4") && new File(video.videoPath).length() > 0);
        assertEquals(4500, video.duration);
    }
}
