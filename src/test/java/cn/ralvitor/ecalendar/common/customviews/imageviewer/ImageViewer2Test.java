package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageViewer2Test {

    @Test
    public void picturesDeletedWhileChoosingAreHandedBackByTheirFirstPositionsLastFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewer2.class);
        intent.putExtra("pic_paths", new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"});
        intent.putExtra("isAddData", true);
        intent.putExtra("position", 1);
        ImageViewer2 viewer = Robolectric.buildActivity(ImageViewer2.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TextView count = viewer.findViewById(R.id.textView_count);
        assertEquals("2/3", count.getText().toString());

        deleteCurrent(viewer);
        assertEquals("2/2", count.getText().toString());
        deleteCurrent(viewer);
        assertEquals("1/1", count.getText().toString());

        viewer.findViewById(R.id.tv_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        ArrayList<Integer> deleted = shadowOf(viewer).getResultIntent().getIntegerArrayListExtra("DelPositionArray");
        assertEquals(Arrays.asList(2, 1), deleted);
    }

    private static void deleteCurrent(ImageViewer2 viewer) {
        viewer.findViewById(R.id.iv_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }
}
