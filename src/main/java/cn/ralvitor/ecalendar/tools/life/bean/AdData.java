/*
 * Abstract ad model shared by the feed's ad sources: subclasses supply title, description, images,
 * video and SDK name, and this base turns them into analytics events. reportShow and reportClick
 * each build one JSON payload from those getters and send it through EventReporter. Both skip
 * entirely when adPlaceId is empty and swallow any exception, so a broken ad cannot break the
 * list. bindClickView routes taps to onViewClick, which by default calls reportClick, so a
 * subclass can change click handling in one place. The non-abstract getters return neutral
 * defaults (null, "", 0, false) for sources that lack that data.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.common.EventReporter;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdData {
    public boolean exposed = false;
    public boolean flag = false;
    public int position = 0;
    public long timestamp = 0;
    /**
     * Empty by default, which turns both base reports into no-ops until a loader sets it.
     */
    public String adPlaceId = "";
    /**
     * How often this ad was served again from the cache; AdLoaderBase hands out a fresh ad once it
     * reaches the configured show times.
     */
    public int showCount = 0;

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract String getIconUrl();

    public abstract String getImgUrl();

    public abstract List<String> getImgList();

    public abstract boolean isApp();

    public abstract boolean isVideo();

    public void reportShow(View convertView) {
        try {
            if (TextUtils.isEmpty(adPlaceId)) {
                return;
            }
            JSONObject json = new JSONObject();
            json.put("third_sdk", getThirdSdk());
            json.put("ad_place_id", adPlaceId);
            json.put("ad_title", getTitle());
            json.put("ad_desc", getDesc());
            // click_url is always sent empty here, whatever getClickUrl returns.
            json.put("click_url", "");

            JSONArray jsonArray = new JSONArray();
            // Images come from getImgList when it has entries, otherwise from the single
            // getImgUrl, and with neither image_urls is an empty array. For example, a list of two
            // URLs yields both and getImgUrl is ignored.
            if (getImgList() != null && getImgList().size() > 0) {
                for (int i = 0; i < getImgList().size(); i++) {
                    jsonArray.put(getImgList().get(i));
                }
            } else if (!TextUtils.isEmpty(getImgUrl())) {
                jsonArray.put(getImgUrl());
            }
            json.put("image_urls", jsonArray);
            // video_url is added only for video ads, so readers of the event must treat the key as
            // optional.
            if (isVideo()) {
                json.put("video_url", getVideoUrl());
            }
            EventReporter.report("third-ad-view", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same payload as reportShow and differs only in the event name.
     */
    public void reportClick(View convertView) {
        try {
            if (TextUtils.isEmpty(adPlaceId)) {
                return;
            }
            JSONObject json = new JSONObject();
            json.put("third_sdk", getThirdSdk());
            json.put("ad_place_id", adPlaceId);
            json.put("ad_title", getTitle());
            json.put("ad_desc", getDesc());
            json.put("click_url", "");

            JSONArray jsonArray = new JSONArray();
            if (getImgList() != null && getImgList().size() > 0) {
                for (int i = 0; i < getImgList().size(); i++) {
                    jsonArray.put(getImgList().get(i));
                }
            } else if (!TextUtils.isEmpty(getImgUrl())) {
                jsonArray.put(getImgUrl());
            }
            json.put("image_urls", jsonArray);
            if (isVideo()) {
                json.put("video_url", getVideoUrl());
            }
            EventReporter.report("third-ad-click", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract String getThirdSdk();

    public abstract String getVideoUrl();

    public abstract int getVideoDuration();

    public abstract String getClickUrl();

    public NativeUnifiedADData getNativeUnifiedAd() {
        return null;
    }

    public TTNativeAd getTtNativeAd() {
        return null;
    }

    public String getButtonText() {
        return "";
    }

    public String getSubtitle() {
        return "";
    }

    public int getAdType() {
        return 0;
    }

    public boolean isVerticalImage() {
        return false;
    }

    /**
     * The SDK's own ad view, for ads that render one (and must be destroyed with the list).
     */
    public NativeExpressADView getAdView() {
        return null;
    }

    /**
     * Makes a tap on adView count as a click on this ad.
     */
    public void bindClickView(View adView) {
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        });
    }

    /**
     * Overriding this changes what a tap bound by bindClickView does; the default just reports a
     * click.
     */
    public void onViewClick(View view) {
        reportClick(view);
    }
}
