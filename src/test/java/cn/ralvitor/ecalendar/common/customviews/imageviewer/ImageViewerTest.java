package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.lannenia.story.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void opensOnTheChosenPictureAndCountsThePagesAsTheyTurn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewer.class);
        intent.putExtra("pic_paths", new String[]{"https://img.example/a.jpg", "https://img.example/b.jpg",
                "https://img.example/c.jpg"});
        intent.putExtra("position", 1);
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ViewPager pager = viewer.findViewById(R.id.hackyViewPager1);
        TextView count = viewer.findViewById(R.id.textView_count);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", count.getText().toString());

        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("3/3", count.getText().toString());
    }
}
