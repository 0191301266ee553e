/*
 * Shows the app's splash screen and decides when to leave it for the main screen or a push target.
 * The constructor inflates the layout and sizes the splash area from the screen's aspect ratio.
 * Once storage permission is granted, initAfterPermission updates launch counters and starts ad
 * loading. A background thread then picks an ad from the cached or network list by rotation and
 * frequency caps, and showAd builds a matching ad view. Message 3 on messageHandler acts as the
 * timeout that calls jumpToMain, and the navigated flag makes that jump happen at most once.
 */
package cn.ralvitor.ecalendar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListParser;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.chatroom.util.RecentContactsManager;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.loadingad.AdViewBase;
import cn.ralvitor.ecalendar.common.loadingad.KankanAdView;
import cn.ralvitor.ecalendar.common.loadingad.AlienAdView;
import cn.ralvitor.ecalendar.common.loadingad.GdtSplashAdView;
import cn.ralvitor.ecalendar.common.loadingad.KuaimaAdView;
import cn.ralvitor.ecalendar.common.loadingad.LoadingAdView;
import cn.ralvitor.ecalendar.common.loadingad.AdLoadingListener;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.AdSession;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.ralvitor.ecalendar.manager.FileUtil;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.MiitDeviceHelper;
import cn.ralvitor.ecalendar.push.PushNotificationHandler;
import cn.ralvitor.ecalendar.request.CoinRequest;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.login.AutoLoginRequest;
import cn.ralvitor.ecalendar.tools.coin.CoinTaskApi;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardPrefs;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardUtils;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.ralvitor.ecalendar.utils.PermissionCallback;
import cn.ralvitor.ecalendar.utils.PermissionResult;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the listener for every ad view it creates and as the callback for messageHandler,
 * so ad events and timer messages all come back to this instance.
 */
public class SplashView extends RelativeLayout
        implements AdLoadingListener,HandlerUtils.MessageCallback {
    private EFragmentActivity activity;
    private static final long SPLASH_DELAY_MS = 3000L;
    private PeacockManager peacockManager;
    /**
     * Intent extra key. Its int value seeds jumpType, and a value of 6 sends the user to the push
     * handler instead of MainActivity.
     */
    public static String START_ACTIVITY_EXTRA = "startActivityWhenFinish";
    private Handler handler;
    private ApplicationManager appManager;
    private int lastVersionCode = 0;
    /**
     * Navigation target. It is 6 when the app was opened from a NIM notification whose first
     * message carries an "info" map, and 0 or the intent extra otherwise.
     */
    public int jumpType = 0;
    private ImageView logoView;
    private RelativeLayout splashLayout;
    private AppPreferences prefs;
    private RelativeLayout skipLayout;
    private ETNetworkCustomView adContentView;
    private int currentTabPosition = 0;
    private int jumpToTab = 0;
    private String channel;
    /**
     * Position in the sorted ad list of the ad chosen last. selectAd and pickAdFromList write it
     * on the background thread, and it is saved as the last shown index once the ad is displayed.
     */
    private int adIndex;
    /**
     * Time loading began. onAdError uses it to keep at least 800 ms between this moment and the
     * jump.
     */
    private long requestTime = 0;
    /**
     * Set once an ad reports it is displayed. Afterwards the guarded fallback timers are no longer
     * posted.
     */
    public boolean cancelled = false;
    /**
     * While true, onAdClosed defers navigation instead of jumping.
     */
    boolean exiting = false;
    private LocationHelper locationHelper;
    /**
     * True when the shown entry is content rather than a dsp ad. It only changes the label used in
     * the display report.
     */
    public boolean contentOnly = false;
    /**
     * True while a network fetch is in progress and a timeout of adMaxWaitMs is already queued, so
     * showAd does not queue a second, shorter one.
     */
    private boolean timeoutPending = false;
    /**
     * Guard that makes jumpToMain run at most once.
     */
    private boolean navigated = false;
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Short timeout loaded from resources. showAd replaces it with SPLASH_DELAY_MS.
     */
    private long adDelayMs;
    /**
     * Longer timeout used when no ad is attempted or while waiting for the network ad list.
     */
    private long adMaxWaitMs;


    private AdDex24Bean splashAd;
    /**
     * Becomes true when more than 604800000 ms have passed since the stored update or install
     * time.
     */
    private boolean sessionExpired = false;
    private long startTime;
    private long displayTime;
    /**
     * Records that one close was deferred. The next onAdClosed then navigates.
     */
    boolean resumed = false;

    /**
     * Its handler only records and reports the display, while what 3 is the message that
     * navigates.
     */
    private final int MSG_JUMP = 6;
    /**
     * Delivers messages to onMessage. Message 3 is always posted and removed through this handler.
     */
    private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);

    private AdViewBase adView;
    /**
     * Makes requestPermissions run only once until the settings dialog resets it.
     */
    private boolean permissionRequested;
    private boolean storagePermissionPending;

    /**
     * The timeouts are read before initViews so they are set before any loading can start.
     * Permission and ad loading begin only when requestPermissions is called later.
     */
    public SplashView(EFragmentActivity activity) {
        super(activity);
        this.activity = activity;
        adDelayMs = activity.getResources().getInteger(R.integer.init_delay_time);
        adMaxWaitMs = activity.getResources().getInteger(R.integer.init_net_max_time);
        initViews();
    }

    /**
     * Runs once storage permission is granted. startAdLoading sits in the finally block, so ads
     * and the timeout still start when any bookkeeping step throws. The coin requests and the
     * incentive ad prefetch follow afterwards.
     */
    private void initAfterPermission() {
        addDesktopShortcut();
        FileUtil.initInfoFileIfAbsent();
        MiitDeviceHelper.getInstance(ApplicationManager.getInstance()).initDevice();
        if (LoginHelper.isLoggedIn(activity)) {
            loginIm();
        }
        // 广告SDK:初始化渠道号
        PeacockManager.getInstance(
                ApplicationManager.getInstance().getApplicationContext(), AppConstants.EXIT_PAGE_DIR)
				.setChannel(DeviceInfo.getChannel(ApplicationManager.getInstance()));
        peacockManager = PeacockManager.getInstance(activity.getApplicationContext(), AppConstants.EXIT_PAGE_DIR);
        peacockManager.setWlkkMode(true);
        try {
            prefs = AppPreferences.getInstance(activity.getApplicationContext());
            // An open count of 0 means a first launch, and only then is the chat guide time
            // stamped. The count is incremented right after, before startAdLoading reads it.
            int apestart = prefs.getAppOpenCount();
            if (apestart == 0) {
                // 新用户
                ReadAwardPrefs.getInstance(activity).setAllChatGuideShowTime(System.currentTimeMillis());
            }
            prefs.setAppOpenCount(apestart + 1);
            prefs.setCurrentAppOpenTimes(System.currentTimeMillis());
            updateDailyCounter();
            prefs.setGradeNum(prefs.getGradeNum() + 1);
            startTime = System.currentTimeMillis();
            locationHelper = LocationHelper.getInstance(activity);
            // The stored version code is read before it is overwritten below, so reportUpgrade and
            // AdSession still see the previous version.
            lastVersionCode = prefs.getNowVersionCode();
            AdSession.lastVersionCode = lastVersionCode;
            AdSession.getInstance().setAdShowing(false);

            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            long lastUpgradeTime = prefs.getLastUpdateOrInstallTime();
            // A stored time of 0 means none was recorded, and sessionExpired then stays false.
            if (lastUpgradeTime != 0L) {
                sessionExpired = (System.currentTimeMillis() - lastUpgradeTime) > 604800000L;
            }
            // A version change moves the update time to now, which restarts the window used for
            // sessionExpired on later launches.
            if (lastVersionCode != versionCode) {
                prefs.setLastUpdateOrInstallTime(System.currentTimeMillis());
                prefs.setNowVersionCode(versionCode);
            }

            // 初始化UserAgent
            CommonUtils.getUserAgent(activity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            startAdLoading();
        }

        CoinRequest.requestInitInfo(activity, false);
        CoinRequest.requestReadPacketTab(activity);
        CoinRequest.requestRobotSecretary(activity);

        // 预拉去激励广告
        if ( activity != null && activity instanceof LoadingActivity ) {
            ((LoadingActivity) activity).fetchIncentiveAds();
        }

    }

    /**
     * Keeps a launches-per-day count keyed by the day formatted as yyyyMMdd. The first launch on a
     * new day resets the count to 1, stores the new day and initialises the cached thread pool.
     * Later launches on the same day increment the count.
     */
    private void updateDailyCounter() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String dateStr = format.format(new Date(System.currentTimeMillis()));
        if (!dateStr.equals(prefs.getRecentFesRecordDate())) {
            prefs.setAppStartNum(1);
            prefs.setRecentFesRecordDate(dateStr);
            // appManager was set in initViews, which the constructor runs before this method can
            // be reached.
            appManager.initCachedThreadPool();
        } else {
            prefs.setAppStartNum(prefs.getAppStartNum() + 1);
        }
    }

    /**
     * Does nothing unless both the NIM account id and the token are non-empty. If a session
     * already exists, the local recent contacts load right away. Otherwise they load in
     * NimLoginCallback after a successful login.
     */
    private void loginIm() {
        UserPrefs userPrefs = UserPrefs.getInstance(activity);
        String accId = userPrefs.getNimId();
        String token = userPrefs.getNimToken();
        if (!TextUtils.isEmpty(accId) && !TextUtils.isEmpty(token)) {
            if (NimLoginManager.isLoggedIn()) {
                RecentContactsManager.getInstance().loadLocalContacts();
            } else {
                NimLoginManager.login(accId, token, new NimLoginCallback());
            }
        }
    }

    /**
     * Static nested class, so the login callback holds no reference to the view.
     */
    private static class NimLoginCallback implements NimLoginManager.LoginCallback{

        @Override
        public void onLoginSuccess(LoginInfo param) {
            RecentContactsManager.getInstance().loadLocalContacts();
        }

        @Override
        public void onLoginFailed(int code) {
            MLog.e("登录云信失败,code:" + code);
        }
    }

    /**
     * Runs only for users who are not logged in and have a known city. The work goes to the cached
     * pool because AutoLoginRequest.execute runs synchronously there.
     */
    private void addDesktopShortcut() {
        if (!LoginHelper.isLoggedIn(activity) && !TextUtils.isEmpty(LocationHelper.getInstance(activity).getCity())) {
            ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AutoLoginRequest(activity).execute();
                        FileUtil.clearSecondaryFile();
                        // executeCoinTask checks the login state again, so the coin task runs only
                        // if the auto login above logged the user in.
                        executeCoinTask("add_wltt_desktop");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reports the task as done for logged-in users only. The result of the request is ignored,
     * since all listener callbacks are empty.
     */
    private void executeCoinTask(String taskKey) throws Exception {
        if (!LoginHelper.isLoggedIn(activity)) return;
        CoinTaskApi.loadDoneTask(activity,
                taskKey, new RequestCollector.SimpleListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object response) {

                    }

                    @Override
                    public void onError(Object error) {
                    }

                    @Override
                    public void onCancel(Object data) {

                    }
                });
    }

    /**
     * Reads the intent extras that control navigation, then sizes rl_splash. Worked cases for the
     * height: 1080x2340 gives a factor of about 2.17, so the height is 1.72*1080 = 1857. 1080x1920
     * gives about 1.78, so 1.4*1080 = 1512. 800x1280 gives 1.6, then 1.3/0.3 is about 4.33, so
     * 1.3*800 = 1040. A factor of 1.5 gives 6.5, which is above 5, so five sixths of the screen
     * height is used.
     */
    private void initViews() {
        activity.getLayoutInflater().inflate(R.layout.loading_activity_zhwnl, this, true);
        appManager = ApplicationManager.getInstance();
        channel = DeviceInfo.getChannel(ApplicationManager.appContext);
        handler = appManager.getUiHandler();
        jumpType = activity.getIntent().getIntExtra(START_ACTIVITY_EXTRA, 0);

        // 由云信通知启动时交给推送处理
        if ( activity.getIntent().getExtras() != null && activity.getIntent().getExtras().containsKey("com.netease.nim.EXTRA.NOTIFY_CONTENT") ) {
            try {
                // Any failure while reading the notification payload is logged, and jumpType keeps
                // its intent value.
                ArrayList<IMMessage> messages = (ArrayList<IMMessage>) activity.getIntent()
                        .getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                if ( messages != null && messages.size() > 0 ) {
                    IMMessage msg = messages.get(0);
                    Object obj = msg.getRemoteExtension().get("info");
                    if ( obj instanceof HashMap ) {
                        jumpType = 6;
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        currentTabPosition = activity.getIntent().getIntExtra("currentTabPosition",0);

        jumpToTab = activity.getIntent().getIntExtra("jumpToTab",0);

        splashLayout = findViewById(R.id.rl_splash);
        adContentView = findViewById(R.id.et_img_content);
        logoView = findViewById(R.id.iv_logo);
        skipLayout = findViewById(R.id.rl_skip);

        DisplayMetrics screen = getResources().getDisplayMetrics();
        layoutParams = (LayoutParams) splashLayout.getLayoutParams();
        float screenFactor = screen.heightPixels * 1.0f / screen.widthPixels;
        if ( screenFactor >= 2.0f ) {
            layoutParams.height = (int) (1.72f * screen.widthPixels);
        } else if ( screenFactor > 1.7f ) {
            if ( screenFactor > 1.86f ) {
                layoutParams.height = (int) (1.6f * screen.widthPixels);
            } else {
                layoutParams.height = (int) (1.4f * screen.widthPixels);
            }
        } else {
            float bottomHeightFactor = 1.3f / (screenFactor - 1.3f);
            if (bottomHeightFactor > 5f) {
                layoutParams.height = screen.heightPixels * 5 / 6;
            } else {
                layoutParams.height = (int) (1.3f * screen.widthPixels);
            }
        }
        splashLayout.setLayoutParams(layoutParams);

        setBackgroundColor(Color.WHITE);

        updateLogoVisibility();
    }

    /**
     * Decides whether to try an ad. While the open count is 2 or less, or on a special ROM, no ad
     * is fetched and only the adMaxWaitMs timeout is queued. Example: the first launch has a count
     * of 1 after initAfterPermission, so the third launch (count 3) is the first to try an ad. If
     * setup throws and no ad has been displayed, a shorter adDelayMs timeout is queued.
     */
    public void startAdLoading() {
        requestTime = System.currentTimeMillis();
        try {
            if (prefs.getAppOpenCount() > 2 && !CommonUtils.isSpecialRom()) {
                getSplashAD();
            } else {
                messageHandler.sendEmptyMessageDelayed(3, adMaxWaitMs);
            }
            // 获取定位信息
            CityLocator.getInstance(activity.getApplicationContext()).addCallbackAndLocate(getClass().getName(), null);
            // 广告SDK,服务初始化
            initAdSdk();
            ReadAwardUtils.initReadAwardCountData(activity);
        } catch (Exception e) {
            e.printStackTrace();
            if (!cancelled) messageHandler.sendEmptyMessageDelayed(3, adDelayMs);
        }
        MobclickAgent.a(activity.getApplicationContext(), "ad", "loading");
        // prefs may still be null here when the call does not come from initAfterPermission.
        if (prefs == null) {
            prefs = AppPreferences.getInstance(activity);
        }
        prefs.setAppLaunchTime(prefs.getAppLaunchTime() + 1);
    }

    /**
     * Both branches leave the logo hidden.
     */
    private void updateLogoVisibility() {
        if (logoView == null) {
            MLog.e("iv_logo = null");
            return;
        }
        logoView.setVisibility(View.GONE);
        if (sessionExpired) {
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * 本地缓存中是否有可展示的开屏广告，没有时每天拉取一次网络数据
     */
    public boolean showCachedAd() {
        // Synchronous version of the cache check in getSplashAD, but it only reports whether an ad
        // could be shown. A true result also moves adIndex through selectAd. With an empty cache
        // it starts at most one background network fetch per calendar day, and only when no ad is
        // showing, then returns false without waiting.
        try {
            AdListParser popAdListParser = AdListParser.parseAds(peacockManager.
                    getCommonADJSONData(ApplicationManager.appContext, 9, ""), prefs);
            if (popAdListParser != null && popAdListParser.ads.size() > 0) {
            	AdDex24Bean dex24Bean = selectAd(popAdListParser.ads, false);
            	if (dex24Bean != null) {
            		return true;
            	} else {
            		return false;
            	}
            } else {
            	long lastRequestTime = prefs.getSplashGetNetDataTime();
	            if((lastRequestTime == 0 || CommonUtils.isNotToday(lastRequestTime))
	            		&& !AdSession.getInstance().isAdShowing()){
	            	prefs.setSplashGetNetDataTime(System.currentTimeMillis());
	                new Thread() {
	                    @Override
	                    public void run() {
	                        super.run();
	                        peacockManager.getCommonADJSONDataNet
                                (ApplicationManager.appContext, 9, "");
	                    }
	                }.start();
	            }
	            return false;
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    /**
     * Runs on a new thread because the cache read, and possibly the network fetch, are blocking. A
     * cached ad that can be picked is shown on the UI thread. A cache with no eligible ad gets the
     * short timeout.
     */
    private void getSplashAD() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdListParser adListParser = AdListParser.parseAds(
                        peacockManager.getCommonADJSONData(ApplicationManager.appContext, 9, ""), prefs);
                if (adListParser != null && adListParser.ads.size() > 0) {
                    final AdDex24Bean adDex24Bean = selectAd(adListParser.ads, false);
                    if (adDex24Bean != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAd(adDex24Bean);
                            }
                        });
                    } else {
                        messageHandler.sendEmptyMessageDelayed(3, adDelayMs);
                    }
                } else {
                    // With an empty cache, the network is fetched at most once per day. The fetch
                    // time is stored first, so a failed fetch is not retried that day.
                    long lastRequestTime = prefs.getSplashGetNetDataTime();
                    if ((lastRequestTime == 0 || CommonUtils.isNotToday(lastRequestTime))
                            && !AdSession.getInstance().isAdShowing()) {
                        prefs.setSplashGetNetDataTime(System.currentTimeMillis());
                        // The adMaxWaitMs timeout is queued before the blocking fetch. If the
                        // fetch finds nothing usable, this message performs the jump.
                        timeoutPending = true;
                        messageHandler.sendEmptyMessageDelayed(3, adMaxWaitMs);
                        AdListParser newAdListParser = AdListParser.parseAds(
                                peacockManager.getCommonADJSONDataNet
                                        (ApplicationManager.appContext, 9, ""), prefs);
                        if (newAdListParser != null && newAdListParser.ads.size() > 0) {
                            final AdDex24Bean netAdDex24Bean = selectAd(newAdListParser.ads, true);
                            if (netAdDex24Bean != null) {
                                // An ad arrived in time, so the pending timeout is dropped and
                                // showAd queues its own.
                                messageHandler.removeMessages(3);
                                timeoutPending = false;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAd(netAdDex24Bean);
                                    }
                                });
                            }
                        }
                    } else if (!cancelled) {
                        messageHandler.sendEmptyMessageDelayed(3, adDelayMs);
                    }
                }
            }
        }).start();
    }

    /**
     * Sorts the list by descending order, then chooses where rotation starts. Without a stored
     * success id or index, or with no splash time recorded today, it starts at 0, and stale times
     * are cleared. If the last shown id is still in the list, it starts just after it, wrapping to
     * 0. Example: with 3 ads and the last id at position 2, adIndex becomes 0. Otherwise it uses
     * the stored index plus 1, wrapping the same way.
     */
    private AdDex24Bean selectAd(ArrayList<AdDex24Bean> adDex24Beans, boolean isNetData) {
        if (adDex24Beans != null && adDex24Beans.size() != 0) {
            if (adDex24Beans.size() > 1) {
                Collections.sort(adDex24Beans, new Comparator<AdDex24Bean>() {

                    @Override
                    public int compare(AdDex24Bean t, AdDex24Bean t1) {
                        return t1.order - t.order;
                    }
                });
            }
            // A value of -1 in either preference means nothing has been recorded yet.
            long lastSuccessShowId = prefs.getLastShowSplashSuccessId();
            int lastShowIndex = prefs.getSplashLastIndex();
            if(lastSuccessShowId == -1 || lastShowIndex == -1){
            	adIndex = 0;
            	return pickAdFromList(adDex24Beans, isNetData);
            }
			
            CalendarDatabaseManager databaseManager = CalendarDatabaseManager.getInstance(activity);
			long latestSplashTime = databaseManager.getLatestSplashTime();
			if (latestSplashTime == 0) {
				adIndex = 0;
            	return pickAdFromList(adDex24Beans, isNetData);
			}
			if (CommonUtils.isNotToday(latestSplashTime)) {
				databaseManager.deleteAllSplashTimes();
				adIndex = 0;
            	return pickAdFromList(adDex24Beans, isNetData);
			}
			
            for (int i = 0; i < adDex24Beans.size(); i++) {
                if (adDex24Beans.get(i).id == lastSuccessShowId) {
                    if (i == adDex24Beans.size() - 1) {
                        adIndex = 0;
                    } else {
                        adIndex = i + 1;
                    }
                    return pickAdFromList(adDex24Beans, isNetData);
                }
            }
            if (lastShowIndex >= adDex24Beans.size() - 1) {
                adIndex = 0;
            } else {
                adIndex = lastShowIndex + 1;
            }
            return pickAdFromList(adDex24Beans, isNetData);
        }
        return null;
    }

    /**
     * Scans the whole list in a circle, starting at adIndex. Example: with adIndex 2 and size 3,
     * positions 2, 0 and 1 are tried. The first ad that passes isAdEligible wins, and network data
     * must also be inside its start and stop time window. Returns null when no ad qualifies.
     */
    private AdDex24Bean pickAdFromList(ArrayList<AdDex24Bean> adDex24Beans, boolean isNetData) {
        for (int i = 0; i < adDex24Beans.size(); i++) {
        	int targetIndex = adIndex + i;
        	if (targetIndex >= adDex24Beans.size()) {
            	targetIndex -= adDex24Beans.size();
			}
        	if (isAdEligible(adDex24Beans.get(targetIndex))) {
            	if (!isNetData) {
            		adIndex = targetIndex;
            		return adDex24Beans.get(targetIndex);
				} else {
					if (adDex24Beans.get(targetIndex).startTime <= System.currentTimeMillis()
	    					&& System.currentTimeMillis() <= adDex24Beans.get(targetIndex).stopTime) {
						adIndex = targetIndex;
	            		return adDex24Beans.get(targetIndex);
					}
				}
			}
		}
        return null;
    }

    /**
     * Picks the view for the ad. For "dsp", the first recognised SDK in the comma list wins: gdt,
     * any kuaima variant, or baidu. "frame" shape always uses AlienAdView. An unrecognised or
     * empty sdkType falls back to GdtSplashAdView. Non-dsp entries are content shown by LoadingAdView.
     * Each path caps the wait at SPLASH_DELAY_MS.
     */
    private void showAd(AdDex24Bean adDex24Bean) {
        // splashAd is kept for the callbacks that follow, which read its id, key, sdkType and
        // shape.
        this.splashAd = adDex24Bean;

        boolean handled = false;
        if (TextUtils.equals(splashAd.key, "dsp")) {
            if (!TextUtils.isEmpty(splashAd.sdkType)) {
                if (splashAd.sdkType.contains(",")) {
                    try {
						String[] types = TextUtils.split(splashAd.sdkType, ",");
						for (int i = 0; i < types.length; i++) {
							if (TextUtils.equals(types[i], "gdt")) {
								handled = true;
								adDelayMs = SPLASH_DELAY_MS; 
								if (TextUtils.equals(splashAd.shape, "frame")) {
									adView = new AlienAdView(activity, splashLayout, skipLayout, splashAd, peacockManager, types[i], this);
								} else {
									adView = new GdtSplashAdView(activity, splashLayout, splashAd.delayTime, splashAd, peacockManager, this);
								}
								break;
							} else if (!TextUtils.isEmpty(types[i]) && types[i].startsWith("kuaima")) {
								handled = true;
								adDelayMs = SPLASH_DELAY_MS; 
								if (TextUtils.equals(splashAd.shape, "frame")) {
									adView = new AlienAdView(activity, splashLayout, skipLayout, splashAd, peacockManager, types[i], this);
								} else {
									adView = new KuaimaAdView(activity, types[i], splashAd, peacockManager, splashLayout, skipLayout, this);
								}
								break;
							} else if (TextUtils.equals(types[i], "baidu")) {
								handled = true;
								adDelayMs = SPLASH_DELAY_MS;
								if (TextUtils.equals(splashAd.shape, "frame")) {
									adView = new AlienAdView(activity, splashLayout, skipLayout, splashAd, peacockManager, types[i], this);
								} else {
									adView = new KankanAdView(activity, splashLayout, skipLayout, splashAd, peacockManager, this);
								}
								break;
							}
						}
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				} else {
					if (TextUtils.equals(splashAd.sdkType, "gdt")) {
						handled = true;
						adDelayMs = SPLASH_DELAY_MS;
						if (TextUtils.equals(splashAd.shape, "frame")) {
							adView = new AlienAdView(activity, splashLayout, skipLayout, splashAd, peacockManager, splashAd.sdkType, this);
						} else {
							adView = new GdtSplashAdView(activity, splashLayout, splashAd.delayTime, splashAd, peacockManager, this);
						}
					} else if (splashAd.sdkType.startsWith("kuaima")) {
						handled = true;
						adDelayMs = SPLASH_DELAY_MS;
						if (TextUtils.equals(splashAd.shape, "frame")) {
							adView = new AlienAdView(activity, splashLayout, skipLayout, splashAd, peacockManager, splashAd.sdkType, this);
						} else {
							adView = new KuaimaAdView(activity, splashAd.sdkType, splashAd, peacockManager, splashLayout, skipLayout, this);
						}
					} else if (TextUtils.equals(splashAd.sdkType, "baidu")) {
						handled = true;
						adDelayMs = SPLASH_DELAY_MS;
						if (TextUtils.equals(splashAd.shape, "frame")) {
							adView = new AlienAdView(activity, splashLayout, skipLayout, splashAd, peacockManager, splashAd.sdkType, this);
						} else {
							adView = new KankanAdView(activity, splashLayout, skipLayout, splashAd, peacockManager, this);
						}
					}
				}
            }
            // Covers a dsp entry whose sdkType is empty or matched no known SDK, and also a comma
            // list where splitting threw before any match.
            if (!handled) {
                adDelayMs = SPLASH_DELAY_MS;
                if (TextUtils.equals(splashAd.shape, "frame")) {
                    adView = new AlienAdView(activity, splashLayout, skipLayout, splashAd, peacockManager, splashAd.sdkType, this);
                } else {
                    adView = new GdtSplashAdView(activity, splashLayout, splashAd.delayTime, splashAd, peacockManager, this);
                }
            }
        } else {
            // 开屏内容，限制超时SPLASH_DELAY_MS
            adDelayMs = SPLASH_DELAY_MS;
            // Only switches the display report to the "content" label.
            contentOnly = true;
            adView = new LoadingAdView(activity, splashLayout, skipLayout, splashAd, peacockManager, this);
        }

        // No timeout is queued once an ad has reported display, or while the network-wait timeout
        // is still pending.
        if (!cancelled && !timeoutPending) {
            messageHandler.sendEmptyMessageDelayed(3, adDelayMs);
        }
    }

    /**
     * Frequency cap check, and it may modify the ad. A dsp ad with no limits set gets a default
     * cap of one view per 6 hours, written into the bean itself. With either limit at 0 the ad is
     * always eligible. Records from an earlier day are deleted and the ad passes. Otherwise the
     * record limitView places from the end must be older than limitHour.
     */
    private boolean isAdEligible(AdDex24Bean adDex24Bean) {
        if (TextUtils.equals(adDex24Bean.key, "dsp") && adDex24Bean.limitHour == 0
				&& adDex24Bean.limitView == 0) {
			adDex24Bean.limitHour = 6 * 1000 * 60 * 60;
			adDex24Bean.limitView = 1;
		}
        if (adDex24Bean.limitHour == 0 || adDex24Bean.limitView == 0) {
            return true;
        }
        CalendarDatabaseManager databaseManager = CalendarDatabaseManager.getInstance(activity);
        ArrayList<Long> splashTimes = databaseManager.querySplashTimes(adDex24Bean.id);
        if (splashTimes == null || splashTimes.size() == 0) {
            return true;
        }
        long latestSplashTime = splashTimes.get(splashTimes.size() - 1);
        if (CommonUtils.isNotToday(latestSplashTime)) {
            databaseManager.deleteSplashTimes(adDex24Bean.id);
            return true;
        }
        if (adDex24Bean.limitView > splashTimes.size()) {
            return true;
        }
        // Example: with limitView 2 and records t1, t2, t3 (newest last), pieceTime is t2, so the
        // ad passes only if now minus t2 exceeds limitHour.
        long pieceTime = splashTimes.get(splashTimes.size() - adDex24Bean.limitView);
        return (System.currentTimeMillis() - pieceTime) > adDex24Bean.limitHour;
    }

    private void initAdSdk() {
        try {
            // A non-empty "cityKey1" from the stored location JSON takes priority over the
            // helper's city key.
            String cityKey = locationHelper.getLocationJson().optString("cityKey1", "");
            String cityKeyOrDefault = TextUtils.isEmpty(cityKey) ? locationHelper.getCityKey() : cityKey;
            peacockManager.setCommonData(SettingsCache.getInstance(
                    activity.getApplicationContext()).getUid(), cityKeyOrDefault, handler);
            // 广告SDK初始化广告位
            peacockManager.initPeacockAD("9,28,61,67,68", handler);
            // Runs inside the same try block, so an exception in the ad SDK setup also skips the
            // upgrade report.
            reportUpgrade();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An ad on screen stops the timeout and sets cancelled. MSG_JUMP records the display but does
     * not navigate, so leaving the screen then depends on onAdClosed.
     */
    @Override
    public void onAdDisplayed() {
        messageHandler.removeMessages(3);
    	cancelled = true;
        messageHandler.sendEmptyMessage(MSG_JUMP);
    }

    @Override
    public void onAdClosed() {
        if (exiting || (!activity.hasWindowFocus() && !resumed)) {
            resumed = true;
        } else {
            jumpToMain();
        }
    }

    /**
     * Three paths. A dsp gdt ad that is not already "frame" is retried once as a frame ad, with
     * its banner and shape chosen by screen class from shape_ads.json, and shape is set first so a
     * second error does not retry again. Other dsp or banner ads leave at least 800 ms after
     * requestTime: an error at 300 ms queues the jump 500 ms later. Any other entry is recorded as
     * shown.
     */
    @Override
    public void onAdError(String errStr) {
        if (TextUtils.equals(splashAd.key, "dsp") || !TextUtils.isEmpty(splashAd.banner)) {
            if (TextUtils.equals(splashAd.key, "dsp") && TextUtils.equals(splashAd.sdkType,
                    "gdt") && !TextUtils.equals(splashAd.shape, "frame")) {
                splashAd.shape = "frame";
                try {
					InputStream in = activity.getAssets().open("shape_ads.json");
					String json = FileCache.readStreamToString(in);
					JSONObject jsonObject = new JSONObject(json);
					DisplayMetrics screen = getResources().getDisplayMetrics();
					float screenFactor = screen.heightPixels * 1.0f / screen.widthPixels;
					// Same screen-ratio thresholds as the sizing in initViews.
					if (screenFactor >= 2.0f) {//全面屏
						jsonObject = jsonObject.optJSONObject("large");
					} else if (screenFactor > 1.7f) {//中标屏
						jsonObject = jsonObject.optJSONObject("middle");
					} else {//其他
						jsonObject = jsonObject.optJSONObject("small");
					}
					if (jsonObject != null) {
						splashAd.banner = jsonObject.optString("banner");
						splashAd.shapeJson = jsonObject.optString("shapeJson");
					}
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				// Built even when reading or parsing the asset failed, in which case banner and
				// shapeJson keep their earlier values.
				adView = new AlienAdView(activity, splashLayout, skipLayout, splashAd, peacockManager,
						splashAd.sdkType, this);
            } else {
                if (System.currentTimeMillis() - requestTime > 800) {
                    jumpToMain();
                } else {
                    messageHandler.sendEmptyMessageDelayed(3, 800 - (System.currentTimeMillis() - requestTime));
                }
            }
        } else {
            prefs.setLastShowSplashSuccessId(splashAd.id);
            prefs.setSplashLastIndex(adIndex);
            CalendarDatabaseManager.getInstance(activity).insertSplashTime(splashAd.id, System.currentTimeMillis());
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_JUMP:
                displayTime = System.currentTimeMillis();
                MobclickAgent.a(activity.getApplicationContext(), "ad", "loading_success");
                // Saving the id and index here is what selectAd later reads to rotate to the next
                // ad. The splash time feeds the frequency cap in isAdEligible.
                prefs.setLastShowSplashSuccessId(splashAd.id);
                prefs.setSplashLastIndex(adIndex);
                CalendarDatabaseManager.getInstance(activity).insertSplashTime(splashAd.id, System.currentTimeMillis());
                if (contentOnly) {
                	AnalyticsUtils.reportSplashScreen(activity, "display", "content", (int) (displayTime - startTime));
				} else {
					AnalyticsUtils.reportSplashScreen(activity, "display", "ad", (int) (displayTime - startTime));
				}
                EventReporter.report("view", splashAd.id, 3,splashAd.isAnchor,"","","",1,splashAd.viewOther);
                break;
            case 3:
                jumpToMain();
                break;
        }
    }

    /**
     * Marks the ad view as shown before leaving. jumpType 6 hands the launch intent to the push
     * handler, and any other value opens MainActivity with the tab extras. Either way the splash
     * activity exits with a fade transition.
     */
    private void jumpToMain() {
    	if (navigated) { // 避免重复跳转
			return;
		}
        if (adView != null) {
            adView.shown = true;
        }
        navigated = true;
        if (jumpType != 6) {
            Intent intent = new Intent(activity, MainActivity.class);

            intent.putExtra("currentTabPosition",currentTabPosition);
            intent.putExtra("jumpToTab",jumpToTab);

            activity.startActivity(intent);

        } else {
            PushNotificationHandler.handlePushClick(activity,activity.getIntent());
        }
        activity.exitActivity();
        activity.overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
    }

    /**
     * Removing message 3 keeps a queued timeout from navigating after the view has left the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        messageHandler.removeMessages(3);
    }

    public void cancelTimeout() {
        messageHandler.removeMessages(3);
    }

    /**
     * While isExit is true, onAdClosed only defers navigation. The ad view is marked shown as
     * well.
     */
    public void setIsExit(boolean isExit) {
        this.exiting = isExit;
        if (adView != null) {
            adView.shown = true;
        }
    }

    /**
     * Sends an upgrade event only when a previous version code was stored (not 0) and differs from
     * the installed one. The event carries the previous version, channel and version name, and the
     * current channel and name are then saved for the next upgrade.
     */
    public void reportUpgrade() {
        DeviceInfo deviceInfo = new DeviceInfo(this.activity);
        int nowVC = deviceInfo.getVersionCode();
        if (lastVersionCode != 0 && lastVersionCode != nowVC) {
            if (prefs == null) {
                prefs = AppPreferences.getInstance(activity);
            }
            // 版本号不同，属于更新：上传更新之前的版本和渠道号，并本地记录当前渠道号和版本号
            JSONObject jo = new JSONObject();
            try {
                jo.put("pre_version_code", lastVersionCode);
                jo.put("pre_channel", prefs.getLastChannel());
                jo.put("pre_version", prefs.getLastVersionName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("app-upgrade", jo);
            prefs.setLastChannel(DeviceInfo.getChannel(activity));
            prefs.setLastVersionName(deviceInfo.getVersionName());
        }
    }

    /**
     * @Description: 请求权限
     */
    public void requestPermissions() {
        if ( permissionRequested ) return;
        permissionRequested = true;
        checkPermissions();
    }

    /**
     * Asks for storage, location and phone-state together, but only the first result is checked.
     * That result is the outcome for storage, which is listed first.
     */
    private void checkPermissions() {
        String[] perms = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
        };
        NetworkUtils.requestPermissions(activity, new PermissionCallback(){

            @Override
            public void onResults(PermissionResult... results) {
                super.onResults(results);
                if (results.length > 0 && results[0] != null) {
                    PermissionResult result = results[0];
                    if ( result.granted ) { // 存储权限通过
                        storagePermissionPending = false;
                        initAfterPermission();
                    } else if ( result.shouldShowRationale ){ // 拒绝未勾选不在询问
                        showStorageRationaleDialog();
                    } else { // 拒绝勾选不在询问
                        showStorageDeniedDialog();
                    }
                }
            }

        }, perms);
    }

    /**
     * 存储权限被拒绝的弹窗.
     */
    private void showStorageDeniedDialog() {
        NoticeDialog dialog = new NoticeDialog(this.activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTouchDismissEnabled(false);
        dialog.setTitleText("趣读助手无法运行");
        dialog.setTitleColor(getResources().getColor(R.color.color_theme));
        dialog.setMessage("由于无法获取您的存储空间权限，趣读助手无法正常运行，请开启权限：设置-应用-趣读助手-存储空间");
        dialog.setNegativeButtonColorRes("退出", R.color.gray, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        dialog.setPositiveButtonColorRes("设置", R.color.color_theme, new OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionRequested = false;
                NetworkUtils.openAppSettings(activity);
            }
        });

        dialog.show();
    }

    /**
     * 存储权限不通过弹窗
     */
    private void showStorageRationaleDialog() {
        // Its only button asks for storage again through requestStorageAndInit.
        NoticeDialog notifyDialog = new NoticeDialog(this.getContext());
        notifyDialog.setCancelable(false);
        notifyDialog.setCanceledOnTouchOutside(false);
        notifyDialog.setTitleColor(getResources().getColor(R.color.color_theme));
        notifyDialog.setTouchDismissEnabled(false);
        notifyDialog.setMessage("我们需要获取您的存储空间权限,否则您可能无法正常使用趣读助手");
        notifyDialog.setPositiveButtonColor("确定", getResources().getColor(R.color.blue), new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStorageAndInit();
            }
        });
        notifyDialog.show();

    }

    /**
     * Called after a repeated denial. A true answer from the rationale check brings back the
     * rationale dialog, and false brings up the settings dialog, so the user loops until storage
     * is granted or the app is quit.
     */
    private void requestStoragePermission() {
        NetworkUtils.checkPermissionRationale(activity, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                MLog.d("permission", granted);
                if (granted) {
                    showStorageRationaleDialog();
                } else {
                    showStorageDeniedDialog();
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * storagePermissionPending prevents overlapping storage requests from repeated dialog clicks.
     * It is cleared once the answer comes back, granted or not.
     */
    private void requestStorageAndInit() {
        if ( storagePermissionPending ) return;
        storagePermissionPending = true;
        NetworkUtils.requestPermission(activity, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                super.onResult(granted);
                if (granted) {
                    storagePermissionPending = false;
                    initAfterPermission();
                } else {
                    storagePermissionPending = false;
                    requestStoragePermission();
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Forwards to the current ad view. Nothing happens before an ad view exists.
     */
    public void resumeAd() {
        if ( adView != null ) adView.onAdShown();
    }
}
