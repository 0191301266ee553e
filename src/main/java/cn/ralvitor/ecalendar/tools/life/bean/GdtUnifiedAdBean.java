/*
 * Wraps a NativeUnifiedADData as an AdData, passes the content getters straight through, and
 * exposes the SDK object through getNativeUnifiedAd. Show and click send only the base analytics
 * events; no SDK callback is invoked from here. Video is detected from the ad's pattern type, but
 * video URL, duration and click URL are always empty or zero, so this class offers no playback
 * details of its own.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

public class GdtUnifiedAdBean extends AdData {
    private NativeUnifiedADData unifiedAd;

    public GdtUnifiedAdBean(NativeUnifiedADData unifiedAd) {
        this.unifiedAd = unifiedAd;
    }

    @Override
    public String getTitle() {
        return unifiedAd.getTitle();
    }

    @Override
    public String getDesc() {
        return unifiedAd.getDesc();
    }

    @Override
    public String getIconUrl() {
        return unifiedAd.getIconUrl();
    }

    @Override
    public String getImgUrl() {
        String imgUrl = unifiedAd.getImgUrl();
        // Same single-image fallback to the first list entry as the other sources; a null or empty
        // list leaves the SDK value unchanged.
        if (TextUtils.isEmpty(imgUrl) && getImgList() != null && getImgList().size() > 0) {
            imgUrl = getImgList().get(0);
        }
        return imgUrl;
    }

    @Override
    public List<String> getImgList() {
        return unifiedAd.getImgList();
    }

    @Override
    public boolean isApp() {
        return unifiedAd.isAppAd();
    }

    @Override
    public void reportShow(View convertView) {
        // Only the base analytics event is sent; this class adds nothing to show or click
        // reporting.
        super.reportShow(convertView);
    }

    @Override
    public void reportClick(View convertView) {
        super.reportClick(convertView);
    }

    @Override
    public NativeUnifiedADData getNativeUnifiedAd() {
        return unifiedAd;
    }

    @Override
    public boolean isVideo() {
        // pattern type 2 is the video ad pattern
        return unifiedAd.getAdPatternType() == 2;
    }

    @Override
    public String getThirdSdk() {
        return "gdt";
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public int getVideoDuration() {
        return 0;
    }

    @Override
    public String getClickUrl() {
        return "";
    }
}
