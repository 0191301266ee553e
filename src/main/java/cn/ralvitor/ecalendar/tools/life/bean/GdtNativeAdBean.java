/*
 * Wraps a NativeADDataRef as an AdData and passes every content getter straight through to the SDK
 * object. Each report goes to both sides: the base class sends its analytics event first, then the
 * SDK's exposure or click callback receives the same view. It never claims to be video, so video
 * URL, duration and click URL are always empty or zero.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class GdtNativeAdBean extends AdData {
    private NativeADDataRef adRef;

    public GdtNativeAdBean(NativeADDataRef adRef) {
        this.adRef = adRef;
    }

    @Override
    public String getTitle() {
        return adRef.getTitle();
    }

    @Override
    public String getDesc() {
        return adRef.getDesc();
    }

    @Override
    public String getIconUrl() {
        return adRef.getIconUrl();
    }

    @Override
    public String getImgUrl() {
        String imgUrl = adRef.getImgUrl();
        // With no single image URL, falls back to the first list image, the same rule the other
        // sources use.
        if (TextUtils.isEmpty(imgUrl) && getImgList() != null && getImgList().size() > 0) {
            imgUrl = getImgList().get(0);
        }
        return imgUrl;
    }

    @Override
    public List<String> getImgList() {
        return adRef.getImgList();
    }

    @Override
    public boolean isApp() {
        return adRef.isAPP();
    }

    @Override
    public void reportShow(View convertView) {
        // The base report catches its own exceptions, so the SDK callback still runs if the
        // analytics payload fails.
        super.reportShow(convertView);
        adRef.onExposured(convertView);
    }

    @Override
    public void reportClick(View convertView) {
        super.reportClick(convertView);
        adRef.onClicked(convertView);
    }

    @Override
    public boolean isVideo() {
        return false;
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
