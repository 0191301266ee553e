/*
 * Fetches feed ads for one code id through the openadsdk library's TTAdNative and caches them as
 * ToutiaoAdItem entries for the base loader. AdLoader caches one instance per type and code id,
 * using draw-feed mode for tab 7. doLoad sends either the draw-feed or the plain feed request, and
 * the success callback runs handleAds. handleAds rebuilds the cache, then dispatches to pending
 * requests or signals the timeout.
 */
package cn.ralvitor.ecalendar.tools.life.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import cn.ralvitor.ecalendar.common.ToutiaoAdManagerHolder;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.ToutiaoAdItem;
import cn.lannenia.story.R;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoAdProvider extends AdLoaderBase {

    /**
     * Stamped on every cached ad as adPlaceId.
     */
    private String codeId;
    /**
     * True only when AdLoader built this provider for tab 7.
     */
    private boolean drawFeed;
    /**
     * Created in the constructor; null after releaseSdk.
     */
    private TTAdNative adNative;

    public ToutiaoAdProvider(Context context, String codeId, AdLoader loader, boolean drawFeed) {
        super(context, loader);
        this.codeId = codeId;
        this.drawFeed = drawFeed;
        // The permission request comes before the native loader is created, and both go through
        // the shared ToutiaoAdManagerHolder.
        ToutiaoAdManagerHolder.get().requestPermissionIfNecessary(context);
        adNative = ToutiaoAdManagerHolder.get().createAdNative(context);
    }

    @Override
    protected int getTimeoutMillis() {
        // Reports a 6000 ms timeout to the base class.
        return 6000;
    }

    @Override
    protected void doLoad() {
        // Both paths ask for up to three ads; draw feed requests a 1080x1920 image size with
        // orientation 1, the plain feed 172x274.
        if (drawFeed) {
            int w = 1080;
            int h = 1920;
            AdSlot slot = new AdSlot.Builder()
                    .setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(w, h)
                    .setAdCount(3).setOrientation(1).build();
            adNative.loadDrawFeedAd(slot, new TTAdNative.DrawFeedAdListener() {
                // Errors are dropped here: the cache is left untouched and nothing is dispatched
                // from this callback.
                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                    handleAds(list);
                }
            });
        } else {
            int w = 172;
            int h = 274;
            AdSlot slot = new AdSlot.Builder()
                    .setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(w, h)
                    .setAdCount(3).build();
            adNative.loadFeedAd(slot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> list) {
                    handleAds(list);
                }
            });
        }
    }

    /**
     * Replaces the cache with the new batch; an exception mid-loop leaves it partly filled and
     * nothing dispatched.
     */
    private void handleAds(List<? extends TTNativeAd> list) {
        try {
            resetCache();
            int i = 0;
            int size = list != null ? list.size() : 0;
            while (i < size) {
                TTNativeAd item = list.get(i);
                // Looked up per ad, so downloads use whatever activity is on top when the batch
                // arrives; with none on top, the ad gets no activity.
                Activity activity = CommonUtils.getTopActivity();
                if (activity != null) {
                    item.setActivityForDownloadApp(activity);
                }
                if (item instanceof TTDrawFeedAd) {
                    TTDrawFeedAd t = (TTDrawFeedAd) item;
                    // Draw-feed videos may be interrupted and show the large play icon at size 52.
                    t.setCanInterruptVideoPlay(true);
                    t.setPauseIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.video_icon_play_big), 52);
                }
                AdData ad = new ToutiaoAdItem(item);
                // Created here if absent after resetCache.
                if (adCache == null) {
                    adCache = new ArrayList<>();
                }
                ad.adPlaceId = codeId;
                // Only the first ad of the batch starts exposed and flagged; with three ads, index
                // 0 gets true and indexes 1 and 2 false.
                ad.exposed = i == 0;
                ad.flag = i == 0;
                CommonUtils.noOpStringE("devtag toutiao ad " + ad.getDesc());
                adCache.add(ad);
                i++;
            }
            // An empty or null list delivers the timeout to pending requests at once.
            if (adCache != null && adCache.size() > 0) {
                dispatchPending();
            } else {
                notifyTimeout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void releaseSdk() {
        // Drops the native loader; the cached ads are not touched here.
        adNative = null;
    }
}
