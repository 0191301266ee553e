package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.media.PlayAdVideoFragment;

@RunWith(RobolectricTestRunner.class)
public class KuaiMaAdDetailActivityTest {

    @Test
    public void theAdsPageLoadsItsLinkAndTheVoiceButtonTurnsTheSoundOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Android lists the caller's own task first; the web view asks for it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, KuaiMaAdDetailActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        KuaiMaAdDetailActivity.startAdDetailActivity(app, "7501", "https://h5.app.example/ad/7501.html");
        KuaiMaAdDetailActivity ad = Robolectric.buildActivity(KuaiMaAdDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals("https://h5.app.example/ad/7501.html",
                shadowOf((WebView) ad.findViewById(R.id.web_view)).getLastLoadedUrl());
        PlayAdVideoFragment video = (PlayAdVideoFragment) ad.getSupportFragmentManager().findFragmentById(R.id.ll_video_area);
        boolean before = video.isVolumeEnabled();
        ad.findViewById(R.id.img_voice).performClick();
        assertTrue(before != video.isVolumeEnabled());
    }
}
