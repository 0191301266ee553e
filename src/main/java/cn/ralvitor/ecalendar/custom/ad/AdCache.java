package cn.ralvitor.ecalendar.custom.ad;

import android.content.Context;

import cn.ralvitor.ecalendar.custom.ad.model.CustomAdVideoMaterial;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad of the in-house ad service, as its bid answer describes it (parseJson), with what the user
 * did with it: whether it was shown and clicked, where the click went down and up, and the video
 * events. Stand-in: these reports are kept here, as the ad service is not part of this build.
 */
public class AdCache {
    public int adType;
    public String title = "";
    public String desc = "";
    public String iconUrl = "";
    public String imgUrl = "";
    public List<String> imgList = new ArrayList<>();
    public int actionType;
    public String thirdSdk = "";
    public String clickUrl = "";
    public VideoData videoData = new VideoData();
    public boolean exposed;
    public boolean clicked;
    public long clickTime;
    public float[] clickPoints = new float[4];
    public String deepLink = "";
    public final List<String> videoEvents = new ArrayList<>();

    public AdCache(Context context, String thirdSdk) {
        this.thirdSdk = thirdSdk == null ? "" : thirdSdk;
    }

    public static class VideoData {
        public List<VideoAd> ads = new ArrayList<>();
    }

    public static class VideoAd {
        public Content content = new Content();
    }

    public static class Content {
        public String title = "";
        public String desc = "";
        public String imageUrl = "";
        public String downloadUrl = "";
        public List<Material> materials = new ArrayList<>();
    }

    public static class Material {
        public int actionType;
        public Detail detail = new Detail();
    }

    public static class Detail {
        public Icon icon = new Icon();
        public int duration;
        public String apkName = "";
        public List<Object> mediaList = new ArrayList<>();
    }

    public static class Icon {
        public String url = "";
    }

    /** Reads the bid answer: its kind, texts, images, click address and video. */
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        adType = json.optInt("ad_type", adType);
        title = json.optString("title", title);
        desc = json.optString("desc", desc);
        iconUrl = json.optString("icon", iconUrl);
        imgUrl = json.optString("img", imgUrl);
        actionType = json.optInt("action_type", actionType);
        clickUrl = json.optString("click_url", clickUrl);
        JSONArray imgs = json.optJSONArray("imgs");
        if (imgs != null) {
            imgList.clear();
            for (int i = 0; i < imgs.length(); i++) {
                imgList.add(imgs.optString(i));
            }
        }
        JSONObject video = json.optJSONObject("video");
        if (video != null) {
            VideoAd ad = new VideoAd();
            ad.content.title = title;
            ad.content.desc = desc;
            ad.content.imageUrl = video.optString("cover", imgUrl);
            ad.content.downloadUrl = json.optString("download_url");
            Material material = new Material();
            material.actionType = actionType;
            material.detail.icon.url = iconUrl;
            material.detail.duration = video.optInt("duration");
            material.detail.apkName = json.optString("apk_name");
            CustomAdVideoMaterial media = new CustomAdVideoMaterial();
            media.video.url = video.optString("url");
            media.video.coverUrl = ad.content.imageUrl;
            material.detail.mediaList.add(media);
            ad.content.materials.add(material);
            videoData.ads.clear();
            videoData.ads.add(ad);
        }
    }

    public void reportExposure() {
        exposed = true;
    }

    /** Where the click went down and up, and when. */
    public void setClickInfo(long time, float downX, float downY, float upX, float upY) {
        clickTime = time;
        clickPoints = new float[]{downX, downY, upX, upY};
    }

    public void reportClick(boolean fromCache) {
        clicked = true;
    }

    public void reportClick(boolean fromCache, int closeType) {
        clicked = true;
    }

    public void reportClick(boolean fromCache, String appType) {
        clicked = true;
        deepLink = appType;
    }

    public void setDeepLink(String appType) {
        deepLink = appType;
    }

    /** A video event: its time, code (200 start, 201 progress, 205 state), progress and value. */
    public void reportVideoEvent(long time, int code, float ratio, int value) {
        videoEvents.add(time + ":" + code + ":" + ratio + ":" + value);
    }
}
