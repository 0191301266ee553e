package cn.ralvitor.ecalendar.custom.ad;

import android.content.Context;


/**
 * Stand-in for the in-house ad service: it is asked for the ads of an ad code and position, and
 * as that service is not part of this build, it answers that there are none.
 */
public class CustomAdLoader {
    private final CustomAdListener listener;

    public CustomAdLoader(Context context, String adCode, int channel, CustomAdListener listener) {
        this.listener = listener;
    }

    public CustomAdLoader(Context context, String adCode, String adNoPosition, CustomAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onLoadFailed();
        }
    }
}
