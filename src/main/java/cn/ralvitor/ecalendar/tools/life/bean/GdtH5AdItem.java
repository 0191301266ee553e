/*
 * Adapts a hybrid H5 ad from the com.qq.e SDK to the AdData shape. The item carries only two URLs,
 * so the text, image, icon and video getters return null, empty or zero. Binding the ad view hands
 * targetUrl to a background request through ApplicationManager. A click opens h5Url in a new
 * HybridAD built on the application context, and getClickUrl returns the same h5Url.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.content.Context;
import android.view.View;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonParams;

import com.qq.e.ads.hybrid.HybridAD;
import com.qq.e.ads.hybrid.HybridADListener;
import com.qq.e.ads.hybrid.HybridADSetting;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广点通H5广告item
 */
public class GdtH5AdItem extends AdData {
    /**
     * Page opened in the HybridAD on click; getClickUrl also returns it.
     */
    private String h5Url;
    /**
     * URL requested in the background as soon as the view is bound, not when it is clicked.
     */
    private String targetUrl;
    public GdtH5AdItem(String targetUrl, String h5Url) {
        this.targetUrl = targetUrl;
        this.h5Url = h5Url;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDesc() {
        return null;
    }

    @Override
    public String getButtonText() {
        return null;
    }

    @Override
    public String getThirdSdk() {
        return "xcenter";
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public boolean isApp() {
        return false;
    }

    @Override
    public boolean isVerticalImage() {
        return false;
    }

    @Override
    public String getImgUrl() {
        return null;
    }

    @Override
    public List<String> getImgList() {
        return null;
    }

    @Override
    public void bindClickView(View adView) {
        // This runs at bind time, so each bind of this item sends one request for targetUrl.
        openInApp(targetUrl);
    }

    @Override
    public void onViewClick(View view) {
        try{
            // Any failure here, such as a null view, is caught and printed instead of being thrown
            // to the click caller.
            loadGdtH5(view.getContext(), h5Url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void openInApp(final String url) {
        // Posted to the application-wide executor, so the request does not run on the thread that
        // binds the view.
        ApplicationManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommonParams.getInstance().requestUrl(url);
            }
        });
    }

    private void loadGdtH5(Context context, String url){
        HybridADSetting setting = new HybridADSetting();
        // The application context keeps the ad from holding the clicked view's activity, and each
        // click builds a fresh HybridAD.
        HybridAD hybridAD = new HybridAD(context.getApplicationContext(), "YOUR_GDT_APP_ID", setting, new HybridADListener() {
            @Override
            public void onPageShow() {

            }

            @Override
            public void onError(AdError adError) {
                // Errors are only logged; no retry or fallback follows.
                MLog.w("Open gdt ad h5 error is ["+adError.getErrorMsg());
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onLoadFinished() {

            }
        });
        hybridAD.loadUrl(url);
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
        // An H5 page, never a video.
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
        return h5Url;
    }
}
