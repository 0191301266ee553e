/*
 * Wraps a TTNativeAd from the bytedance openadsdk as an AdData. Title, description, icon and image
 * URLs are read straight from the SDK object on every call. For feed ads, bindClickView registers
 * the whole ad view with the SDK, and a creative click is reported through ETADLayout when the
 * view is one. Button text, subtitle, video fields and click URL are empty, and getTtNativeAd
 * hands the raw SDK object to callers that render it directly.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日头条广告adItem
 */
public class ToutiaoAdItem extends AdData {
    private TTNativeAd nativeAd;

    public ToutiaoAdItem(TTNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public String getDesc() {
        return nativeAd.getDescription();
    }

    @Override
    public String getButtonText() {
        return "";
    }

    @Override
    public String getThirdSdk() {
        return "toutiao";
    }

    @Override
    public String getIconUrl() {
        try {
            // A missing icon throws here, and the getter falls back to "" instead of passing the
            // exception on.
            return nativeAd.getIcon().getImageUrl();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getImgUrl() {
        // getImgList() builds a fresh list on each call, so this walks the image list twice.
        return getImgList().size() > 0 ? getImgList().get(0) : "";
    }

    @Override
    public List<String> getImgList() {
        ArrayList<String> list = new ArrayList<>();
        // The null check sits in the loop condition, so a null image list yields an empty list,
        // and getImgUrl then returns "".
        for (int i = 0; nativeAd.getImageList() != null && i < nativeAd.getImageList().size(); i++) {
            list.add(nativeAd.getImageList().get(i).getImageUrl());
        }
        return list;
    }

    @Override
    public boolean isApp() {
        // This counts as an app ad only when the SDK reports interaction type 4.
        return nativeAd.getInteractionType() == 4;
    }

    @Override
    public boolean isVerticalImage() {
        // True only for the SDK's vertical-image mode, 16 (mode 5 is a video ad).
        return nativeAd.getImageMode() == 16;
    }

    @Override
    public TTNativeAd getTtNativeAd() {
        return nativeAd;
    }

    @Override
    public void bindClickView(final View adView) {
        // The base binding runs first, and the SDK registration is added on top of it.
        super.bindClickView(adView);
        if (nativeAd instanceof TTFeedAd) {
            // adView must be a ViewGroup, because it serves as both the container and the
            // clickable view. Only TTFeedAd instances are registered, so other native ads get no
            // SDK click handling here.
            nativeAd.registerViewForInteraction((ViewGroup) adView, adView, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttNativeAd) {

                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                    // Clicks are reported only for ETADLayout views; other views send no report.
                    if (adView instanceof ETADLayout) {
                        ((ETADLayout) adView).reportClick();
                    }
                }

                @Override
                public void onAdShow(TTNativeAd ttNativeAd) {

                }
            });
        }
    }

    @Override
    public void onViewClick(View clickView) {
        // Defers entirely to AdData; feed-ad clicks are handled by the registration in
        // bindClickView.
        super.onViewClick(clickView);
    }

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public boolean isVideo() {
        // The SDK renders its video itself through the ad view, so no video URL is handed out.
        return false;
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
