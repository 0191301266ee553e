/*
 * Base class for ad loaders that keep a short-lived FIFO cache of loaded ads and a queue of
 * callers waiting for one. fetchAd serves a reused or cached ad directly, or queues the request
 * and calls requestAds. requestAds gates loads by time and posts a timeout message before calling
 * the subclass's doLoad. When a batch arrives, the subclass listener calls resetCache, fills
 * adCache, then calls dispatchPending to hand ads to waiting listeners in order; a failure or an
 * empty batch calls notifyTimeout instead. The timeout handler passes still-waiting requests to
 * the AdLoader callback, while the dispatching and draining flags divert mid-hand-off requests
 * into deferredRequests.
 */
package cn.ralvitor.ecalendar.tools.life.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;
import java.util.List;

public abstract class AdLoaderBase {

    /**
     * Requests made while the cache was empty or expired; dispatchPending serves them in order, or
     * the timeout handler hands them to the callback.
     */
    protected List<AdLoader.PendingRequest> waitingRequests;
    /**
     * Requests made while dispatching or draining is set. They are kept apart so the waiting list
     * does not change during a hand-off, then appended to it afterwards.
     */
    protected List<AdLoader.PendingRequest> deferredRequests;
    protected AdLoader callback;
    protected List<AdData> adCache;
    protected final static String exposeTag = "expose";
    /**
     * 20 minutes in milliseconds (1,200,000); a batch's ads can be served by fetchAd only until
     * this long after the batch arrived.
     */
    protected static long cacheTimeout = 20 * 60 * 1000;
    /**
     * Starts at 0, so before the first batch the cache check in fetchAd always fails and requests
     * are queued.
     */
    protected long cacheExpireTime;
    protected Handler handler;
    /**
     * When a caller clears this, the next scheduleTimeout skips posting the timeout once and then
     * sets it back to true.
     */
    public boolean scheduleEnabled = true;
    protected static int MSG_REQUEST_AD = 1000;
    protected Context context;
    protected AppPreferences adConfig;
    /**
     * True while the timeout handler passes waitingRequests to the callback.
     */
    protected boolean dispatching = false;
    /**
     * True while dispatchPending pairs cached ads with waiting requests.
     */
    protected boolean draining = false;
    /**
     * Start time of the last load through requestAds or loadAds; 0 means the next load is not
     * time-gated.
     */
    protected long lastRequestTime = 0;

    public AdLoaderBase(Context context, AdLoader callback) {
        this.callback = callback;
        this.context = context;
        adCache = new ArrayList<AdData>();
        // Handler's no-argument constructor binds to the Looper of the constructing thread, so
        // timeout messages are handled on that thread.
        handler = new LoadTimeoutHandler();
        adConfig = AppPreferences.getInstance(context);
    }

    public AdLoaderBase(AdLoader callback) {
        this(null, callback);
    }

    /**
     * Returns an ad at once when it can. Otherwise it returns null and queues the request, so the
     * listener is served later by dispatchPending or the callback.
     */
    public AdData fetchAd(AdData oldAd, AdLoader.AdListener listener, ArrayList<Life_ItemBean.AdInfo> infos, int index) {
        try {
            // Example with getOneAdShowTimes 3: an ad handed out with showCount 1 comes back on
            // the next two calls (showCount 2, then 3), and the call after that moves on to a new
            // ad.
            if (oldAd != null) {
                if (TextUtils.equals(oldAd.getThirdSdk(), "xcenter")) {
                    return oldAd;
                } else if (oldAd.showCount < adConfig.getOneAdShowTimes()) {
                    oldAd.showCount++;
                    return oldAd;
                }
            }
            // A hand-off is in progress, so the request is parked in the deferred list instead of
            // touching waitingRequests.
            if (dispatching || draining) {
                AdLoader.PendingRequest req = new AdLoader.PendingRequest(listener, infos, index);
                if (deferredRequests == null) {
                    deferredRequests = new ArrayList<AdLoader.PendingRequest>();
                }
                if (!deferredRequests.contains(req)) {
                    deferredRequests.add(req);
                }
                return null;
            }
            // A cache hit needs ads left and an unexpired batch. Ads leave in arrival order and
            // restart at showCount 1.
            if (adCache != null && adCache.size() > 0 && System.currentTimeMillis() < cacheExpireTime) {
                AdData ad = adCache.remove(0);
                ad.showCount = 1;
                // Only loaders that allow preloading start a refill as soon as the last cached ad
                // is taken.
                if (isPreloadAllowed() && adCache.size() == 0) {
                    requestAds();
                }
                return ad;
            } else {
                AdLoader.PendingRequest req = new AdLoader.PendingRequest(listener, infos, index);
                if (waitingRequests == null) {
                    waitingRequests = new ArrayList<AdLoader.PendingRequest>();
                }
                // Duplicates are judged by PendingRequest equality.
                if (!waitingRequests.contains(req)) {
                    waitingRequests.add(req);
                }
                requestAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads only when the network is connected and the previous load is absent or older than the
     * timeout plus 10 ms. Example with a 6000 ms timeout: a load at t=0 blocks a call at t=3000,
     * but a call at t=6011 goes through. The timeout is posted before doLoad, so a load that never
     * answers still releases waiting requests.
     */
    protected void requestAds() {
        if (CommonUtils.isNetworkConnected(ApplicationManager.appContext)) {
            if (lastRequestTime == 0) {
                lastRequestTime = System.currentTimeMillis();
                scheduleTimeout();
                doLoad();
            } else {
                if (System.currentTimeMillis() - lastRequestTime > (getTimeoutMillis() + 10)) {
                    lastRequestTime = System.currentTimeMillis();
                    scheduleTimeout();
                    doLoad();
                }
            }
        }
    }

    /**
     * Applies the same time gate as requestAds; requestAds itself calls doLoad directly once its
     * own gate has passed.
     */
    protected void loadAds() {
        if (CommonUtils.isNetworkConnected(ApplicationManager.appContext)) {
            if (lastRequestTime == 0) {
                lastRequestTime = System.currentTimeMillis();
                doLoad();
            } else {
                if (System.currentTimeMillis() - lastRequestTime > (getTimeoutMillis() + 10)) {
                    lastRequestTime = System.currentTimeMillis();
                    doLoad();
                }
            }
        }
    }

    /**
     * Called by subclass listeners at the start of each batch. It cancels the pending timeout
     * because the load answered, restarts the 20-minute expiry, reopens the request gate and drops
     * leftover ads from the previous batch.
     */
    protected void resetCache() {
        cancelPendingTimeout();
        cacheExpireTime = System.currentTimeMillis() + cacheTimeout;
        lastRequestTime = 0;
        if (adCache != null) {
            adCache.clear();
        }
    }

    /**
     * Recreates the handler if release nulled it. dispatching is cleared only when a timeout
     * message was still queued.
     */
    protected void cancelPendingTimeout() {
        if (handler == null) {
            handler = new LoadTimeoutHandler();
        }
        if (handler.hasMessages(MSG_REQUEST_AD)) {
            dispatching = false;
            handler.removeMessages(MSG_REQUEST_AD);
        }
    }

    /**
     * Any earlier timeout message is removed first, so only the latest load's timeout fires.
     */
    protected void scheduleTimeout() {
        if (scheduleEnabled) {
            cancelPendingTimeout();
            handler.sendEmptyMessageDelayed(MSG_REQUEST_AD, getTimeoutMillis());
        }
        scheduleEnabled = true;
    }

    protected void notifyTimeout() {
        if (handler == null) {
            handler = new LoadTimeoutHandler();
        }
        cancelPendingTimeout();
        // Delivers the timeout right away, used when a load reports failure or an empty batch.
        handler.sendEmptyMessage(MSG_REQUEST_AD);
    }

    // 用缓存中的广告依次满足等待中的请求，缓存不足时重新请求
    protected void dispatchPending() {
        // Skipped while the timeout handler is giving waitingRequests to the callback, so the list
        // is not consumed twice.
        if (dispatching) {
            return;
        }
        // While set, fetchAd defers new requests until this pass ends.
        draining = true;
        try {
            while (waitingRequests != null && waitingRequests.size() > 0) {
                if (adCache != null && adCache.size() > 0) {
                    AdData ad = adCache.remove(0);
                    ad.showCount = 1;
                    AdLoader.PendingRequest req = waitingRequests.remove(0);
                    if (req.listener != null) {
                        req.listener.onAdsLoaded(req.ads, ad);
                    }
                } else {
                    // Ads ran out with listeners still waiting, so another load is requested and
                    // the rest stay queued; the finally block still runs.
                    requestAds();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Requests deferred during the loop join the waiting list, and a further pass serves
            // them from whatever ads remain.
            draining = false;
            if (deferredRequests != null && deferredRequests.size() > 0) {
                waitingRequests.addAll(deferredRequests);
                deferredRequests.clear();
                dispatchPending();
            }
        }
    }

    /**
     * Subclasses start their SDK load here. Their listener must then call resetCache, then either
     * dispatchPending or notifyTimeout.
     */
    protected abstract void doLoad();

    protected abstract void releaseSdk();

    /**
     * Used both as the timeout delay and in the request gate of requestAds and loadAds.
     */
    protected abstract int getTimeoutMillis();

    /**
     * When true, fetchAd starts a new load as soon as it takes the last cached ad.
     */
    protected boolean isPreloadAllowed() {
        return false;
    }

    /**
     * Checked by the timeout handler; returning false leaves waiting requests queued when the
     * timeout fires.
     */
    protected boolean canDeliver() {
        return true;
    }

    // 超时后把仍在等待的请求交给回调处理
    protected class LoadTimeoutHandler extends Handler {

        /**
         * Runs on the handler's thread for each timeout message, whether it was posted after the
         * delay or at once by notifyTimeout.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REQUEST_AD) {
                try {
                    if (canDeliver()) {
                        // Set around the callback so that fetchAd calls made during it are
                        // deferred and dispatchPending returns early.
                        dispatching = true;
                        callback.loadRequests(waitingRequests);
                        dispatching = false;
                        // Reopening the gate lets the following requestAds start a load at once
                        // for the deferred requests.
                        lastRequestTime = 0;
                        if (deferredRequests != null && deferredRequests.size() > 0) {
                            waitingRequests.addAll(deferredRequests);
                            deferredRequests.clear();
                            requestAds();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes every entry equal to a probe built from the listener with null infos and index 0;
     * PendingRequest equality decides which entries match. The loops are needed because
     * List.remove drops only the first match.
     */
    public void removeRequest(AdLoader.AdListener listener) {
        try {
            AdLoader.PendingRequest req = new AdLoader.PendingRequest(listener, null, 0);
            if (waitingRequests != null && waitingRequests.size() > 0) {
                while (waitingRequests.contains(req)) {
                    waitingRequests.remove(req);
                }
            }
            if (deferredRequests != null && deferredRequests.size() > 0) {
                while (deferredRequests.contains(req)) {
                    deferredRequests.remove(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the callback and the queues and cancels any queued timeout before dropping the
     * handler. releaseSdk then lets the subclass drop its SDK client.
     */
    public void release() {
        try {
            callback = null;
            context = null;
            if (adCache != null) {
                adCache.clear();
                adCache = null;
            }
            if (waitingRequests != null) {
                waitingRequests.clear();
                waitingRequests = null;
            }
            if (deferredRequests != null) {
                deferredRequests.clear();
                deferredRequests = null;
            }
            if (handler != null) {
                cancelPendingTimeout();
                handler = null;
            }
            releaseSdk();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
