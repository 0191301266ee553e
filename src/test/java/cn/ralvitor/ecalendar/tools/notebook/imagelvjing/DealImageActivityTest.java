package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.common.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class DealImageActivityTest {

    /** The device's camera app. */
    private static void installCamera() {
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsHandedBackToTheCaller() {
        installCamera();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DealImageActivity.class)
                .putExtra("actionType", 1);
        DealImageActivity activity = Robolectric.buildActivity(DealImageActivity.class, start).setup().get();

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> pictures = shadowOf(activity).getResultIntent().getStringArrayListExtra("pictures");
        assertEquals(1, pictures.size());
        assertTrue(pictures.get(0), pictures.get(0).startsWith(AppConstants.ICON_DIR) && pictures.get(0).endsWith(".jpg"));
    }

    @Test
    public void aScreenRecreatedWhileTheCameraIsOpenWaitsForItsResultAndACancelReturnsNoPhoto() {
        installCamera();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DealImageActivity.class)
                .putExtra("actionType", 1);
        ActivityController<DealImageActivity> controller = Robolectric.buildActivity(DealImageActivity.class, start).setup();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();

        DealImageActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
