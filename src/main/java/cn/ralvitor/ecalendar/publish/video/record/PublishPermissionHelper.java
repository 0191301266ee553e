/*
 * Offers two static helpers for the recording screen: one reports whether both the camera and the
 * audio checks in NetworkUtils pass, the other fills a container with a prompt whose OK button
 * opens the permission settings.
 */
package cn.ralvitor.ecalendar.publish.video.record;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.lannenia.story.R;

public class PublishPermissionHelper {

    /**
     * True only when both checks pass; the && skips the audio check once the camera check fails.
     */
    public static boolean hasRecordPermission() {
        return NetworkUtils.hasCameraPermission() && NetworkUtils.hasAudioPermission();
    }

    public static void showPermissionView(final Context context, ViewGroup container) {
        // Inflating with the container as root attaches the layout to it, so the following
        // findViewById on the container can find tv_ok.
        View.inflate(context, R.layout.layout_publish_permiss, container);
        container.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.openPermissionSettings(context);
            }
        });
    }
}
