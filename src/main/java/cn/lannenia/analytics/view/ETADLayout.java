/*
 * A RelativeLayout that reports analytics events for the content it wraps. After setData or
 * setEventData configures it, checkExposure sends a view event when the layout has window focus
 * and its centre lies inside the given band. reportClick sends a click event. Exposure reports are
 * throttled through the map shared by ExposureTracker, so one content, module, position and args
 * combination reports at most once per 10 seconds. sendEvent builds the JSON properties and passes
 * them to AnalyticsDataAPI, flushing at once when the mode is 1.
 */
package cn.lannenia.analytics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import cn.lannenia.analytics.AnalyticsDataAPI;
import cn.lannenia.analytics.EventName;

import org.json.JSONObject;

public class ETADLayout extends RelativeLayout {

    private Context context;

    //广告ID
    private long contentId = -1;
    //子广告ID
    private int childContentId = -1;
    //广告所在的模块
    private int module = 1;
    //是否需要立即发送
    private int flushMode = 0;

    /**
     * These default to empty strings and are only changed by setContentInfo. position and args are
     * part of both the throttle key and the event payload.
     */
    private String contentModel = "";
    private String position = "";
    private String args = "";

    //是否已配置
    private boolean configured = false;

    /**
     * Defaults from EventName. Only setEventData replaces them; setData leaves them unchanged.
     */
    private String viewEventName = EventName.VIEW.getEventName();
    private String clickEventName = EventName.CLICK.getEventName();

    public ETADLayout(Context context) {
        super(context);
        init(context);
    }

    public ETADLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ETADLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The shorter screen side in pixels, taken once at construction; it is the right edge in
     * isVisibleOnScreen. For example, both 1080x1920 and 1920x1080 give 1080.
     */
    private int screenMinSize;

    private void init(Context context) {
        this.context = context;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.widthPixels > dm.heightPixels) {
            screenMinSize = dm.heightPixels;
        } else {
            screenMinSize = dm.widthPixels;
        }
    }

    /**
     * Marks the layout configured, which checkExposure and reportClick require before sending
     * anything.
     */
    public void setData(long contentId, int md, int flushMode) {
        this.contentId = contentId;
        this.module = md;
        this.flushMode = flushMode;
        configured = true;
    }

    public void setEventData(long contentId, int module, int flushMode, String viewEventName, String clickEventName) {
        this.contentId = contentId;
        this.module = module;
        this.flushMode = flushMode;
        this.viewEventName = viewEventName;
        this.clickEventName = clickEventName;
        configured = true;
    }

    /**
     * -1 means no child, so only one view event is sent. Any other value makes trackViewEvent send
     * a second view event with this id and the same module, position and args.
     */
    public void setChildEventData(int childContentId) {
        this.childContentId = childContentId;
    }

    /**
     * Does not set configured. Calling it alone leaves the layout silent.
     */
    public void setContentInfo(String contentModel, String pos, String args) {
        this.contentModel = contentModel;
        this.position = pos;
        this.args = args;
    }

    public String getPos() {
        return position;
    }

    private void trackViewEvent() {
        try {
            sendEvent(context, viewEventName, contentId, module, flushMode, position, args, contentModel);
            if (childContentId != -1) {
                sendEvent(context, viewEventName, childContentId, module, flushMode, position, args, contentModel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackClickEvent() {
        try {
            sendEvent(context, clickEventName, contentId, module, flushMode, position, args, contentModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the layout's centre lies strictly between expScreenY and expScreenHeight
     * vertically, and between 0 and screenMinSize horizontally. expScreenHeight acts as the bottom
     * coordinate. For example, with height 200, expScreenY 100 and expScreenHeight 1800, the top
     * must be in (0, 1700).
     */
    public boolean isVisibleOnScreen(int expScreenY, int expScreenHeight) {
        try {
            boolean isVisibleInScreen = false;
            int[] xy = new int[2];

            getLocationOnScreen(xy);

            if (xy[1] > (expScreenY - getHeight() / 2) && xy[1] < (expScreenHeight - getHeight() / 2)) {
                if (xy[0] > -getWidth() / 2 && xy[0] < (screenMinSize - getWidth() / 2)) {
                    isVisibleInScreen = true;
                }
            }
            return isVisibleInScreen;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Records the time before any event is sent, and returns true for a first report or one more
     * than 10000 ms after the last. For example, reports at t=0 and t=10001 pass, but one at
     * t=5000 returns false and keeps the t=0 stamp. The key excludes childContentId and the event
     * name.
     */
    public boolean shouldReport() {
        String key = contentId + "#" + module + "#" + position + "#" + args;
        if (ExposureTracker.getReportTimes().containsKey(key)) {
            long lastReportTime = ExposureTracker.getReportTimes().get(key);
            if (System.currentTimeMillis() - lastReportTime > 10000) {
                ExposureTracker.getReportTimes().put(key, System.currentTimeMillis());
            } else {
                return false;
            }
        } else {
            ExposureTracker.getReportTimes().put(key, System.currentTimeMillis());
        }
        return true;
    }

    /**
     * shouldReport runs last because it writes the map. Calling it earlier would stamp views that
     * are unfocused or off screen and block their first real exposure.
     */
    public void checkExposure(int expScreenY, int expScreenHeight) {
        if (!configured) return;
        if (!hasWindowFocus()) return;
        if (isVisibleOnScreen(expScreenY, expScreenHeight)) {
            if (shouldReport()) {
                trackViewEvent();
            }
        }
    }

    /**
     * Clicks skip the throttle, so every call sends an event.
     */
    public void reportClick() {
        if (!configured) return;
        trackClickEvent();
    }

    public int getMd() {
        return module;
    }

    public String getArgs() {
        return args;
    }

    //发送日志
    public static void sendEvent(Context context, String eventName, long adId, int md, int mode, String pos, String args, String contentModel) {
        try {
            // contentModel and module are stored as strings, so a null contentModel becomes the
            // text "null". position and args are put as they are.
            JSONObject json = new JSONObject();
            json.put("content_id", adId);
            json.put("content_model", "" + contentModel);
            json.put("module", "" + md);
            json.put("position", pos);
            json.put("args", args);
            AnalyticsDataAPI.getInstance(context).track(eventName, json);
            // Any mode other than 1 leaves the event to be sent whenever AnalyticsDataAPI next
            // flushes.
            if (mode == 1) {
                AnalyticsDataAPI.getInstance(context).flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
