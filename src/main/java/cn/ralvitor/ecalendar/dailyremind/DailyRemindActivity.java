/*
 * Shows a full-screen daily greeting over the lock screen: a large clock, the Gregorian and lunar
 * date, weather and air quality, and a motto with a background picked from an ad feed. onCreate
 * sets window flags, starts the ring service when a remind way is set, registers one broadcast
 * receiver and places a TodayListView beneath the greeting; sliding the UnLockView hides the
 * greeting to reveal that list. onResume and the receiver refresh the clock and reload weather and
 * the motto; weather arrives through a WeatherUpdater callback and the motto from a pooled thread,
 * and both hand off to messageHandler, which redraws on the main thread. The resumed flag gates
 * the receiver, and onDestroy may relaunch the screen once without the lock-screen flag.
 */
package cn.ralvitor.ecalendar.dailyremind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.LoadingActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListParser;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.charging.ChargingActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.WeatherUpdater;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.remind.UnLockView;
import cn.ralvitor.ecalendar.settings.RemindSettingActivity;
import cn.ralvitor.ecalendar.weather.WeatherIcons;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.story.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 每日提醒【问候语页面】
 */
public class DailyRemindActivity extends EFragmentActivity implements View.OnClickListener {

    private UnLockView dailyRemindContainer;
    private TodayListView toast;
    private TextView hourView, minuteView;

    private View weatherContainer, timeContainer;
    private View closeView, settingView;
    private TextView dateInfoView, areaTextView, weatherTextView, aqiTextView;
    private ImageView slideUpEntryView;

    private TextView mottoView;
    private ETNetworkCustomView backgroundView, weatherIconView;

    /**
     * Drawable id for the weather icon; it stays 0 until the weather callback maps an icon, and
     * updateWeatherView applies whatever value it holds.
     */
    private int weatherIconRes = 0; // 天气图标id
    private String weatherSummary; //天气简介(温度等)
    private String aqiSummary;
    private int aqiBackgroundRes;
    private String dateTimeText = ""; //日期描述
    private String areaName;  //地区名称
    /**
     * Last shown time as "HH:mm" from refreshClock; it is null until the first resume, so the
     * first comparison in onResume always differs and triggers a full load.
     */
    private String currentTime;
    private int year, month, day;
    private String mottoText, backgroundUrl;
    private AnimationDrawable slideUpAnimation;
    private int ringType;

    private WeatherUpdater weatherUpdater;
    /**
     * Wall-clock millis of the last refreshWeather request; only the time-tick branch reads it, to
     * skip weather requests made within the last five minutes.
     */
    private long lastWeatherUpdate = 0;
    /**
     * True between onResume and onPause; the receiver ignores every broadcast while it is false.
     */
    private boolean resumed = false;
    /**
     * Bound to the main looper, so the weather callback and the ad thread can post
     * MSG_SHOW_WEATHER or MSG_SHOW_MOTTO from any thread and the views are updated on the UI
     * thread. The redraw reads the fields those tasks wrote.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_WEATHER:
                    updateWeatherView();
                    break;
                case MSG_SHOW_MOTTO:
                    updateBackgroundAndMotto();
                    break;
            }
        }
    };

    private static final int MSG_SHOW_WEATHER = 1;
    private static final int MSG_SHOW_MOTTO = 2;
    /**
     * Creation time in millis; onDestroy compares it with the 2000 ms relaunch window.
     */
    private long createdTime = 0;
    /**
     * Taken from the launch extra and true by default; it decides whether FLAG_SHOW_WHEN_LOCKED is
     * added and whether a quick destroy relaunches the screen.
     */
    private boolean showWhenLocked = true;
    /**
     * Set by exitActivity so that onDestroy knows the screen was closed on purpose and does not
     * relaunch it.
     */
    private boolean finishedByUser = false;

    /**
     * Builds the screen once: window flags, view lookup, unlock listener, ring service, broadcast
     * receiver and the list page. It then marks the remind as started and closes any
     * ChargingActivity that is still alive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.isDebug = true; // 展示的时候需要设置
        setContentView(R.layout.activity_daily_remind);
        createdTime = System.currentTimeMillis();
        // The extra must be read before the window is touched, because FLAG_SHOW_WHEN_LOCKED is
        // added only when it is true; the screen-on and allow-lock flags are added every time.
        showWhenLocked = getIntent().getBooleanExtra("isActivityShowWhenLocked", true);
        Window window = getWindow();
        if (showWhenLocked) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        WindowManager.LayoutParams attrs = window.getAttributes();
        // On 4.4 and later the navigation bar stays hidden in immersive mode; older releases get
        // only the hide flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // Android 4.4+
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        window.setAttributes(attrs);
        // The remind way is read once here and any nonzero value means a ring is played; finish
        // reads the setting again to decide whether to stop it.
        ringType = dataManager.getDailyRemindWay();
        dailyRemindContainer = findViewById(R.id.daily_remind_container);
        slideUpEntryView = findViewById(R.id.slide_up_entry_view);
        backgroundView = findViewById(R.id.bg_view);
        weatherContainer = findViewById(R.id.weather_container);
        timeContainer = findViewById(R.id.time_container);
        weatherIconView = findViewById(R.id.weather_icon_view);
        closeView = findViewById(R.id.close_view);
        settingView = findViewById(R.id.setting_view);
        hourView = findViewById(R.id.time_hour_view);
        minuteView = findViewById(R.id.time_minute_view);
        dateInfoView = findViewById(R.id.date_info_view);
        areaTextView = findViewById(R.id.area_text_view);
        weatherTextView = findViewById(R.id.weather_text_view);
        aqiTextView = findViewById(R.id.aqi_text_view);
        mottoView = findViewById(R.id.motto_view);

        // Loads the light font from assets for the two clock digit views only.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "etouch_light.ttf");
        hourView.setTypeface(typeface);
        minuteView.setTypeface(typeface);

        weatherContainer.setOnClickListener(this);
        timeContainer.setOnClickListener(this);
        closeView.setOnClickListener(this);
        settingView.setOnClickListener(this);

        // Sliding the UnLockView hides the greeting, which reveals the TodayListView added beneath
        // it. The list is scrolled back to the top and told it is visible, and the ring stops if a
        // remind way is set.
        dailyRemindContainer.setScrollOnListener(new UnLockView.ScrollListenerAdapter() {

            @Override
            public void onUnlock() {
                dailyRemindContainer.setVisibility(View.GONE);
                if (toast != null) {
                    toast.scrollToTopDelayed();
                    toast.onPageVisible();
                }
                if (dataManager.getDailyRemindWay() != 0) {
                    Intent stopService = new Intent(DailyRemindActivity.this, RingService.class);
                    stopService(stopService);
                }
            }

            @Override
            public void onLock() {

            }

        });

        // The slide-up hint is an AnimationDrawable set on the ImageView; onResume starts it and
        // onPause stops it.
        slideUpAnimation = (AnimationDrawable) slideUpEntryView.getDrawable();
        backgroundView.setImageResource(R.drawable.remind_default_bg);
        if (ringType != 0) {
            startRingService();
        }
        // One receiver covers clock changes, minute ticks, home or recent-apps presses, the app's
        // weather-updated broadcast and connectivity changes; onDestroy unregisters it.
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        timeFilter.addAction("cn.lannenia.story_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
        timeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(timeReceiver, timeFilter);
        toast = new TodayListView(this);
        FrameLayout root = findViewById(R.id.root);
        // Index 0 draws the list first, beneath the root FrameLayout's other children.
        root.addView(toast.getView(), 0);
        // Cleared again in onDestroy.
        dataManager.setDailyRemindActivityStarted(true);
        ChargingActivity chargingActivity = appManager.getActivity(ChargingActivity.class);
        if (CommonUtils.isContextAlive(chargingActivity)) {
            chargingActivity.exitActivity();
        }
    }

    /**
     * With the greeting showing, refreshClock redraws the digits and returns "HH:mm"; only when
     * that differs from currentTime are the date, lunar text, weather and motto reloaded. A
     * page_view event with the time and ring type is reported on each resume while the greeting
     * shows. With the greeting gone, only the list is notified, and weather and motto reload on a
     * new minute.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        try {
            //如果问候语显示了
            if (dailyRemindContainer != null && dailyRemindContainer.getVisibility() == View.VISIBLE) {
                slideUpAnimation.start();
                // Example: last shown "08:05" and now "08:06" makes the strings differ, so the
                // reload runs; a second resume within the same minute skips it.
                if (!refreshClock().equals(currentTime)) {
                    updateCalendarDate();
                    currentTime = refreshClock();
                    updateLunarDate();
                    refreshWeather();
                    loadAdBackground();
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("time", currentTime);
                    object.put("ring", ringType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report("page_view", -2L, 18, 1, "", object.toString());
            } else if (toast != null) {
                toast.onPageVisible();
                if (!refreshClock().equals(currentTime)) {
                    currentTime = refreshClock();
                    refreshWeather();
                    loadAdBackground();
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Clears FLAG_TURN_SCREEN_ON 500 ms after pausing, through messageHandler, and stops the hint
     * animation. Setting resumed to false makes the receiver drop broadcasts until the next
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }, 500);
        slideUpAnimation.stop();
        resumed = false;
    }

    /**
     * Marks the close as intentional before delegating, so onDestroy skips its relaunch.
     */
    @Override
    public void exitActivity() {
        finishedByUser = true;
        super.exitActivity();
    }

    /**
     * Resets the started flag and releases the list and the receiver. If the screen was shown over
     * the lock screen and destroyed within 2000 ms of creation without exitActivity, it starts
     * itself again in a new task with the lock-screen extra set to false. That copy has
     * showWhenLocked false, so its own quick destroy does not relaunch again. Example: created at
     * t and destroyed at t+1500 ms relaunches; destroyed at t+2500 ms does not.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataManager.setDailyRemindActivityStarted(false);
        ApplicationManager.isDebug = false; // 展示的时候需要设置
        if (toast != null) {
            toast.onDestroy();
        }
        unregisterReceiver(timeReceiver);
        if (!finishedByUser && showWhenLocked && System.currentTimeMillis() - createdTime < 2000) {
            Intent intent = new Intent(getApplicationContext(), DailyRemindActivity.class);
            intent.putExtra("isActivityShowWhenLocked", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Close and settings report click events with ids -204 and -205 before acting. Settings opens
     * in a new task and leaves this screen in place, while entering the app starts LoadingActivity
     * tagged with this class name and then exits.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_view: {
                EventReporter.report("click", -204L, 18, 0, "", "");
                exitActivity();
                break;
            }
            case R.id.setting_view: {
                EventReporter.report("click", -205L, 18, 0, "", "");
                Intent intent = new Intent(this, RemindSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            case R.id.btn_enter_app: {
                Intent intent = new Intent(this, LoadingActivity.class);
                intent.putExtra(LoadingActivity.FROM_CLASS_NAME, DailyRemindActivity.class.getName());
                startActivity(intent);
                exitActivity();
                break;
            }
        }
    }

    /**
     * Stops RingService when the current remind setting is nonzero. The setting is read again
     * rather than taken from ringType, so a value changed while the screen is open decides whether
     * the stop is sent.
     */
    @Override
    public void finish() {
        if (dataManager.getDailyRemindWay() != 0) {
            Intent stopService = new Intent(this, RingService.class);
            stopService(stopService);
        }
        super.finish();

    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    /**
     * Back is ignored while the greeting is visible; only after unlocking does it reach the
     * default handling.
     */
    @Override
    public void onBackPressed() {
        /**@Description: 不在启动页处理返回键*/
        if (dailyRemindContainer.getVisibility() == View.GONE) {
            super.onBackPressed();
        }
    }

    /**
     * Start failures are caught and printed, so the greeting still shows without a ring.
     */
    private void startRingService() {
        Intent startService = new Intent(this, RingService.class).putExtra("KEY_DAILY_REMIND", true);
        try {
            startService(startService);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    private void updateCalendarDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March gives 2 and is stored as 3.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The weather block shows if any of the AQI, area or weather text is non-empty. When all three
     * are empty the block is hidden and the icon and texts are left unchanged.
     */
    private void updateWeatherView() {
        boolean showWeatherView = !TextUtils.isEmpty(aqiSummary) || !TextUtils.isEmpty(areaName) || !TextUtils.isEmpty(weatherSummary);
        weatherContainer.setVisibility(showWeatherView ? View.VISIBLE : View.GONE);
        if (showWeatherView) {
            weatherIconView.setImageResource(weatherIconRes);
            aqiTextView.setText(aqiSummary);
            aqiTextView.setBackgroundResource(aqiBackgroundRes);
            areaTextView.setText(areaName);
            weatherTextView.setText(weatherSummary);
        }
    }

    /**
     * Falls back to the default background when no banner URL was picked, and to the love_time_tip
     * string when the motto is empty. The default drawable also serves as the placeholder while
     * the URL loads.
     */
    private void updateBackgroundAndMotto() {
        if (TextUtils.isEmpty(backgroundUrl)) {
            backgroundView.setImageResource(R.drawable.remind_default_bg);
        } else {
            backgroundView.loadImageWithListener(backgroundUrl, R.drawable.remind_default_bg, null);
        }
        if (TextUtils.isEmpty(mottoText)) {
            mottoView.setText(R.string.love_time_tip);
        } else {
            mottoView.setText(mottoText);
        }
    }

    /**
     * Builds "MM月dd日  E" text for the current day, then appends the lunar month and day names from
     * CnNongLiManager, preceded by a fixed glyph when result[6] is 1.
     */
    private void updateLunarDate() {
        Calendar calendar = Calendar.getInstance();
        Date nowDate = calendar.getTime();
        SimpleDateFormat sdfOR = new SimpleDateFormat("MM月dd日  E", Locale.CHINESE);
        String gongliTime = sdfOR.format(nowDate);

        // Below, result[1] and result[2] serve as 1-based positions into lunarMonth and lunarDate,
        // hence the -1.
        long[] result = new CnNongLiManager().calGongliToNongli(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(gongliTime + "  ");
        if ((int) result[6] == 1) {
            sBuffer.append("\ue699");
        }
        sBuffer.append(CnNongLiManager.lunarMonth[(int) result[1] - 1]);
        sBuffer.append(CnNongLiManager.lunarDate[(int) result[2] - 1]);
        dateInfoView.setText(sBuffer);
    }

    /**
     * Formats the current time as fixed-width "yyyy-MM-dd HH:mm", so characters 11–12 are the hour
     * and 14 onward are the minute. For 08:05 the views show "08" and "05" and the method returns
     * "08:05". Each call also overwrites dateTimeText and redraws the clock.
     */
    private String refreshClock() {
        Calendar calendar = Calendar.getInstance();
        Date nowDate = calendar.getTime();
        SimpleDateFormat sdfDigital = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        dateTimeText = sdfDigital.format(nowDate);
        hourView.setText(dateTimeText.substring(11, 13));
        minuteView.setText(dateTimeText.substring(14));
        return dateTimeText.substring(11);
    }

    /**
     * The timestamp and city name are taken when the request starts, not when data arrives. The
     * first call builds a WeatherUpdater with a callback, and later calls reuse it through
     * _update(1).
     */
    private void refreshWeather() {
        lastWeatherUpdate = System.currentTimeMillis();
        areaName = LocationHelper.getInstance(this).getCityName();
        if (this.weatherUpdater == null) {
            this.weatherUpdater = new WeatherUpdater(this, appManager, new WeatherUpdater.WeatherCallback() {
                @Override
                public void onResult(DailyWeather weather) {
                    try {
                        // The callback reads the weather cached in ApplicationManager rather than
                        // its weather argument. A null cache returns before the message, so
                        // nothing is redrawn and the fields keep their old values.
                        WeatherBean weatherBean = ApplicationManager.getInstance().getWeather();
                        if (weatherBean == null) {
                            return;
                        }
                        if (!weatherBean.weathers.isEmpty()) {
                            // The index is bounds-checked, so a list too short for today's index
                            // leaves the summary and icon unchanged.
                            int todayIndex = weatherBean.getTodayWeatherIndex();
                            if (todayIndex < weatherBean.weathers.size()) {
                                DailyWeather todayWeather = weatherBean.weathers.get(todayIndex);
                                boolean dayTime = CommonUtils.isWithinSchedule(todayWeather);
                                // Only the low value is stripped of its unit: with high "25" and
                                // low "18℃" the summary starts "25/18°  ", followed by the day or
                                // night type as isWithinSchedule decides.
                                weatherSummary = todayWeather.high + "/" + todayWeather.low.replace("°C", "").replace("℃", "") + "°  "
                                        + (dayTime ? todayWeather.dayType : todayWeather.nightType);
                                int weatherIcon;
                                // A non-empty observed type takes precedence over the forecast;
                                // otherwise the day or night forecast icon is used.
                                // getWeatherIconId returns an index into futureWeatherIcons.
                                if (!TextUtils.isEmpty(weatherBean.observeType)) {
                                    weatherIcon = WeatherIcons.getWeatherIconId(weatherBean.observeIcon, weatherBean.observeType, dayTime);
                                } else if (dayTime) {
                                    weatherIcon = WeatherIcons.getWeatherIconId(todayWeather.dayIcon, todayWeather.dayType, CommonUtils.isWithinScheduleWindow(todayWeather));
                                } else {
                                    weatherIcon = WeatherIcons.getWeatherIconId(todayWeather.nightIcon, todayWeather.nightType, false);
                                }
                                weatherIconRes = WeatherIcons.futureWeatherIcons[weatherIcon];
                            }
                        }
                        // The AQI text is the raw value followed by its level text, and the
                        // background is chosen from the same value.
                        if (weatherBean.environment != null) {
                            aqiSummary = weatherBean.environment.aqi + (WeatherIcons.getEnvironmentLevelByText(DailyRemindActivity.this, weatherBean.environment.aqi));
                            aqiBackgroundRes = WeatherIcons.getAqiBackgroundIdByText(weatherBean.environment.aqi);
                        }
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                    // Sent even after a caught exception, so the view redraws with whatever fields
                    // were set.
                    messageHandler.sendEmptyMessage(MSG_SHOW_WEATHER);
                }
            }, 1);
        } else {
            weatherUpdater._update(1);
        }
    }

    /**
     * Resets the motto to the default string and clears the URL first, so the redraw shows the
     * defaults if no entry qualifies. The feed is fetched on the cached pool, off the main thread.
     * The first entry whose start–stop window contains now and whose isAd() is false supplies the
     * title and banner, and MSG_SHOW_MOTTO is then posted.
     */
    private void loadAdBackground() {
        mottoText = getResources().getString(R.string.love_time_tip);
        backgroundUrl = "";
        final PeacockManager peacockManager = PeacockManager.getInstance(DailyRemindActivity.this, AppConstants.EXIT_PAGE_DIR);
        appManager.executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                String adJsonData = peacockManager.getCommonADJSONData(ApplicationManager.appContext, 28, "drop_screen", false);
                AdListParser parser = AdListParser.parseAds(adJsonData, dataManager);
                if (parser != null && parser.ads.size() > 0) {
                    long time = Calendar.getInstance().getTimeInMillis();
                    for (int i = 0; i < parser.ads.size(); i++) { // 选取适合展示的广告
                        AdDex24Bean dexBean = parser.ads.get(i);
                        // Both time bounds are inclusive, and entries for which isAd() is true are
                        // skipped.
                        if (dexBean.startTime <= time && dexBean.stopTime >= time && !dexBean.isAd()) {
                            mottoText = dexBean.title;
                            backgroundUrl = dexBean.banner;
                            break;
                        }
                    }
                }
                messageHandler.sendEmptyMessage(MSG_SHOW_MOTTO);
            }
        });
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while paused are dropped, not queued; onResume performs its own
            // refresh instead.
            if (!resumed) {
                return;
            }
            switch (intent.getAction()) {
                // A date or time change refreshes the clock, weather and motto unconditionally,
                // but the Gregorian and lunar date only while the greeting shows.
                case Intent.ACTION_DATE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                    currentTime = refreshClock();
                    refreshWeather();
                    loadAdBackground();
                    if (dailyRemindContainer != null && dailyRemindContainer.getVisibility() == View.VISIBLE) {
                        updateCalendarDate();
                        updateLunarDate();
                    }
                    break;
                // Minute ticks redraw the clock only while the greeting shows, and re-request
                // weather when more than 300000 ms (5 × 60 × 1000) have passed since the last
                // request.
                case Intent.ACTION_TIME_TICK:
                    if (dailyRemindContainer != null && dailyRemindContainer.getVisibility() == View.VISIBLE) {
                        currentTime = refreshClock();
                        if (System.currentTimeMillis() - lastWeatherUpdate > 5 * 60 * 1000L) {
                            refreshWeather();
                        }
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        refreshWeather();
                        loadAdBackground();
                    }
                    break;
                case "cn.lannenia.story_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE":
                    refreshWeather();
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    // A home or recent-apps press is reported in the reason extra and closes the
                    // screen through exitActivity, so no relaunch follows.
                    String reason = intent.getStringExtra("reason");
                    if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                        exitActivity();
                    }
                    break;
            }
        }
    };
}
