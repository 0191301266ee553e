/*
 * Adapts an AdCache entry to the AdData interface and forwards show, click, close, deep-link and
 * video events to it. Ad types 4 and 5 are read from the first ad and first material of videoData,
 * and other types from the flat fields on the cache. Every nested read is wrapped so a missing
 * link or short list yields "", 0 or false instead of throwing. reportShow installs this object as
 * the view's touch listener, and the down and up coordinates it records are passed with every
 * click-style report, so a click reported before any touch sends zeros. Both reports are
 * overridden without calling the base, so no EventReporter payload is sent.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.custom.ad.AdCache;
import cn.ralvitor.ecalendar.media.WLVideoView;
import cn.ralvitor.ecalendar.custom.ad.model.CustomAdVideoMaterial;

import java.util.List;

public class AdDataImpl extends AdData implements View.OnTouchListener {
    private AdCache adData;
    /**
     * Last touch-down and touch-up positions on the view, set by onTouch and reused by every later
     * click report until the next touch replaces them.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;

    public AdDataImpl(AdCache adCache) {
        this.adData = adCache;
    }

    @Override
    public String getTitle() {
        try {
            if (isVideo()) {
                // Any exception from the video chain, such as a null videoData or an empty ads
                // list, is caught and the method returns "".
                return adData.videoData.ads.get(0).content.title;
            } else {
                return adData.title;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getDesc() {
        try {
            if (isVideo()) {
                return adData.videoData.ads.get(0).content.desc;
            } else {
                return adData.desc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getIconUrl() {
        try {
            if (isVideo()) {
                return adData.videoData.ads.get(0).content.materials.get(0).detail.icon.url;
            } else {
                return adData.iconUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getImgUrl() {
        try {
            if (isVideo()) {
                return adData.videoData.ads.get(0).content.imageUrl;
            } else {
                String imgUrl = adData.imgUrl;
                // For image ads, a missing imgUrl falls back to the first imgList entry; a null or
                // empty list leaves the empty value as it is.
                if (TextUtils.isEmpty(imgUrl) && getImgList() != null && getImgList().size() > 0) {
                    imgUrl = getImgList().get(0);
                }
                return imgUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public List<String> getImgList() {
        // Returning null for video ads makes the base image logic skip the list.
        if (isVideo()) {
            return null;
        } else {
            return adData.imgList;
        }
    }

    @Override
    public boolean isApp() {
        try {
            if (isVideo()) {
                // isApp is true only when actionType equals 2; video ads take the value from their
                // first material.
                return adData.videoData.ads.get(0).content.materials.get(0).actionType == 2;
            } else {
                return adData.actionType == 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void reportShow(View convertView) {
        // The listener is installed on each show so coordinates are captured on whatever view this
        // ad was last shown in.
        convertView.setOnTouchListener(this);
        adData.reportExposure();
    }

    @Override
    public void reportClick(View convertView) {
        // Click time and coordinates are stored on the cache immediately before each report;
        // reportClose and reportDeepLink follow the same order and differ only in the extra
        // argument passed to reportClick.
        adData.setClickInfo(System.currentTimeMillis(), downX, downY, upX, upY);
        adData.reportClick(false);
    }

    public void reportClose(int closeType) {
        adData.setClickInfo(System.currentTimeMillis(), downX, downY, upX, upY);
        adData.reportClick(false, closeType);
    }

    public void reportDeepLink(String appType) {
        adData.setClickInfo(System.currentTimeMillis(), downX, downY, upX, upY);
        adData.reportClick(false, appType);
    }

    public void setDeepLink(String appType) {
        adData.setDeepLink(appType);
    }

    /**
     * Names this ad while the process runs; the ad cache and the ad's detail screen find it by it.
     */
    public String getAdId() {
        return String.valueOf(System.identityHashCode(adData));
    }

    /** Reports a click on this ad, the one the ad cache holds under id. */
    public void reportClickById(String id) {
        reportClick(null);
    }

    /** Reports how far the video has played: the played share and seconds. */
    public void reportVideoProgress(WLVideoView videoView) {
        long duration = videoView.getDuration();
        long position = videoView.getCurrentDuration();
        // The duration check avoids dividing by zero before the player knows its length. For
        // example, duration 30000 and position 12500 give a ratio of about 0.417 and 12 whole
        // seconds.
        if (duration > 0) {
            reportScroll(System.currentTimeMillis(), (float) position / duration, (int) (position / 1000));
        }
    }

    public void reportTimestamp(long time) {
        // Event 200 sends a zero ratio and offset, unlike the 201 progress and 205 state events
        // below.
        adData.reportVideoEvent(time, 200, 0.0F, 0);
    }

    public void reportScroll(long time, float timeOffsetRatio, int timeOffsetSeconds) {
        // A zero offset is dropped, so a position under 1000 (integer division gives 0 seconds) is
        // never reported.
        if (timeOffsetSeconds != 0) {
            adData.reportVideoEvent(time, 201, timeOffsetRatio, timeOffsetSeconds);
        }
    }

    public void reportState(long time, int state) {
        // State 0 is never sent; other states go out as event 205 with a ratio of 1.0 and the
        // state in the offset slot.
        if (state != 0) {
            adData.reportVideoEvent(time, 205, 1.0F, state);
        }
    }

    @Override
    public boolean isVideo() {
        // ad types 4 and 5 carry video material
        return adData.adType == 4 ||
                adData.adType == 5;
    }

    @Override
    public String getThirdSdk() {
        return adData.thirdSdk;
    }

    @Override
    public String getVideoUrl() {
        try {
            if (isVideo()) {
                // The first media entry is cast to CustomAdVideoMaterial; a different type or any
                // missing link in the chain is caught and yields "".
                return (((CustomAdVideoMaterial) adData.videoData.ads.get(0).content.materials.get(0).detail.mediaList.get(0)).video).url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getVideoCover() {
        try {
            if (isVideo()) {
                return (((CustomAdVideoMaterial) adData.videoData.ads.get(0).content.materials.get(0).detail.mediaList.get(0)).video).coverUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getVideoDuration() {
        try {
            if (isVideo()) {
                return adData.videoData.ads.get(0).content.materials.get(0).detail.duration;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getClickUrl() {
        return adData.clickUrl;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                this.upX = event.getX();
                this.upY = event.getY();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the coordinates are recorded.
        return false;
    }

    public String getApkName() {
        try {
            // Reads only video data, so every non-video ad gets "" here, as it does from
            // getDownloadUrl.
            if (isVideo()) {
                return adData.videoData.ads.get(0).content.materials.get(0).detail.apkName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isDownloadAd() {
        // Type 5 is also one of the two video types, so a download ad always reads its apk name
        // and download URL from video data.
        return adData.adType == 5;
    }

    public String getDownloadUrl() {
        try {
            if (isVideo()) {
                return adData.videoData.ads.get(0).content.downloadUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
