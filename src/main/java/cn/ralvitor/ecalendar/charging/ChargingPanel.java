/*
 * Drives a charging-screen panel that shows the clock, the solar and lunar date, local weather,
 * the battery percentage, and a charging stage with an estimated time to full. The constructor
 * inflates the layout and registers a time/weather/connectivity receiver and a battery receiver,
 * and both stay registered until onDestroy. onResume and onPause flip isResumed; while it is false
 * the battery receiver drops every broadcast and the time receiver lets only the weather-update
 * action through. Weather is loaded on a pooled background thread and handed back as a
 * MSG_WEATHER_UPDATE message, which onMessage passes to showWeather. Battery events update shared
 * fields (batteryLevel, isCharging, chargeStartLevel, isChargeFinished) that updateChargeIcons,
 * updateChargeText and scheduleRemainPowerMessage then read.
 */
package cn.ralvitor.ecalendar.charging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.LoadingActivity;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.WeatherUpdater;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.weather.WeatherIcons;
import cn.ralvitor.ecalendar.weather2.WeatherLoader;
import cn.lannenia.story.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

/**
 * The host must call onResume, onPause and onDestroy. onDestroy must run exactly once, because it
 * unregisters the receivers the constructor registered, and Android throws
 * IllegalArgumentException when unregistering a receiver that is not registered.
 */
public class ChargingPanel implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * What codes for messageHandler. Weather results carry a WeatherBean, or null, in obj. The
     * remain-power message carries nothing, and at most one is pending at a time.
     */
    private static final int MSG_WEATHER_UPDATE = 1;
    private static final int MSG_REMAIN_POWER = 2;
    private View zuohuaView;
    private EFragmentActivity activity;
    private View rootView;
    /**
     * Built with this panel as its callback, and onMessage handles the what codes above. onDestroy
     * removes pending messages of both codes.
     */
    private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);
    /**
     * 时间日期
     **/
    private TextView hourTextView;
    private TextView minuteTextView;
    private TextView dateInfoView;
    /**
     * Last full "yyyy-MM-dd HH:mm" string built by updateTimeDisplay; it is only the source for
     * the hour and minute substrings.
     */
    private String currentDateTime = "";
    /**
     * The "HH:mm" part last returned by updateTimeDisplay. onResume compares a fresh value with it
     * to decide whether the date line and weather need refreshing.
     */
    private String currentTimeText;
    /**
     * 天气预报
     **/
    private WeatherUpdater hostHelper;
    private ETNetworkCustomView weatherIconView;
    private TextView areaTextView;
    private TextView weatherTextView;
    private TextView aqiTextView;
    private View weatherContainer;
    /**
     * Wall-clock time of the last weather request. The minute tick requests weather again only
     * when more than 300000 ms (five minutes) have passed since then.
     */
    private long lastRefreshMillis = 0;
    private View timeContainer;
    //动画
    private Animation rotateAnimation;
    private View quickTipView;
    private View continuousTipView;
    private View trickleTipView;
    private View quickChargeLayout;
    private View continuousChargeLayout;
    private View trickleChargeLayout;
    private View chargingLabelView;
    private TextView quickChargeTextView;
    private TextView continuousChargeTextView;
    private TextView trickleChargeTextView;
    private TextView batteryPercentView;
    private GifImageView quickChargeGif;
    private GifImageView continuousChargeGif;
    private GifImageView trickleChargeGif;
    private ImageView batteryIconView;
    private TextView lastTimeTextView;
    private View goWltView;
    private View todayEntryView;
    /**
     * Hide runnables created lazily by toggleTip and reused on later taps, so a pending hide can
     * be cancelled with removeCallbacks on the matching tip view.
     */
    private Runnable quickTipHider;
    private Runnable continuousTipHider;
    private Runnable trickleTipHider;
    /**
     * Gate for both receivers; set in onResume and cleared in onPause.
     */
    private boolean isResumed = false;
    /**
     * Last whole-number percent from getBatteryPercent. It starts at 100 until a broadcast or
     * onResume replaces it.
     */
    private int batteryLevel = 100;
    /**
     * Percent at which the current charge began, or -1 when none is recorded. Together with
     * chargeStartNanos it gives the rate used by updateChargeText.
     */
    private int chargeStartLevel = -1;
    /**
     * Percent the remaining-time text was last built for. Setting it to -1 forces updateChargeText
     * to rebuild the text.
     */
    private int lastShownLevel = -1;
    /**
     * System.nanoTime at charge start, or -1. nanoTime is monotonic, so wall-clock changes do not
     * distort the elapsed time.
     */
    private long chargeStartNanos = -1;
    /**
     * Handles clock, date and connectivity broadcasts plus the app's own weather-update action.
     * The weather-update action is the only one processed while paused, so the weather view stays
     * current for when the panel returns.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (!isResumed && !action.equals("cn.lannenia.story_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE")) {
                return;
            }
            switch (action) {
                // Fires once a minute: redraws the clock, and requests weather again once the last
                // request is over five minutes old.
                case Intent.ACTION_TIME_TICK:
                    currentTimeText = updateTimeDisplay();
                    if (System.currentTimeMillis() - lastRefreshMillis > 300000) {
                        refreshWeather();
                    }
                    break;

                // A manual time or date change can cross a day boundary, so the clock, the weather
                // and the date line are all refreshed.
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                    currentTimeText = updateTimeDisplay();
                    refreshWeather();
                    updateDateInfo();
                    break;

                // Refreshes only when the broadcast's extra reports that there is no connectivity;
                // every other connectivity change is ignored.
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        refreshWeather();
                    }
                    break;
                case "cn.lannenia.story_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE":
                    refreshWeather();
                    break;
            }
        }
    };
    /**
     * True while on power. It is set from the sticky battery status in onResume (charging or full)
     * and from the connect and disconnect broadcasts.
     */
    private boolean isCharging = false;
    /**
     * Ignores everything while paused. onResume reads the sticky battery intent instead, so any
     * state missed while paused is caught up on resume.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isResumed) {
                return;
            }
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                // Level broadcasts often repeat the same percent. Returning early on an unchanged
                // value avoids restarting the rotation and rebuilding the texts.
                case Intent.ACTION_BATTERY_CHANGED:
                    int level = getBatteryPercent(intent);
                    if (level == batteryLevel) {
                        return;
                    }
                    batteryLevel = level;
                    // Captures a start level when charging is known but no start was recorded yet.
                    if (isCharging && chargeStartLevel == -1) {
                        chargeStartLevel = batteryLevel;
                    }
                    // Any value below 100 clears the finished flag, so the trickle stage and the
                    // ten-minute timer can run again on the next return to full.
                    if (batteryLevel != 100) {
                        isChargeFinished = false;
                    }
                    batteryPercentView.setText(batteryLevel + "%");
                    if (isCharging && !isChargeFinished) {
                        batteryIconView.startAnimation(rotateAnimation);
                    }
                    updateChargeIcons();
                    updateChargeText();
                    scheduleRemainPowerMessage();
                    break;
                // Starts a fresh estimate: the rate is measured from this moment and from the
                // current level.
                case Intent.ACTION_POWER_CONNECTED:
                    isCharging = true;
                    chargeStartNanos = System.nanoTime();
                    chargeStartLevel = batteryLevel;
                    lastTimeTextView.setVisibility(View.VISIBLE);
                    if (!isChargeFinished) {
                        batteryIconView.startAnimation(rotateAnimation);
                    }
                    updateChargeIcons();
                    updateChargeText();
                    scheduleRemainPowerMessage();
                    break;
                // Resets all charge-session state and cancels a pending finished message, so a
                // later reconnect starts from scratch.
                case Intent.ACTION_POWER_DISCONNECTED:
                    isCharging = false;
                    isChargeFinished = false;
                    chargeStartNanos = -1;
                    chargeStartLevel = -1;
                    lastTimeTextView.setVisibility(View.INVISIBLE);
                    if (messageHandler.hasMessages(MSG_REMAIN_POWER)) {
                        messageHandler.removeMessages(MSG_REMAIN_POWER);
                    }
                    batteryIconView.clearAnimation();
                    updateChargeIcons();
                    chargingLabelView.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * 是否充满电
     */
    private boolean isChargeFinished = false;

    /**
     * Registers both receivers straight away, so callbacks can arrive before onResume; the battery
     * receiver drops them until isResumed is set.
     */
    public ChargingPanel(EFragmentActivity activity) {
        this.activity = activity;
        rootView = View.inflate(activity, R.layout.layout_charging, null);
        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_dianliang);
        initViews();
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeFilter.addAction("cn.lannenia.story_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
        timeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(timeReceiver, timeFilter);

        // ACTION_BATTERY_CHANGED is sticky, so registering may deliver the current state at once.
        // That first delivery is ignored if the panel is not yet resumed.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        activity.registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * Looks up every view from rootView and routes all clickable areas to onClick, where the
     * handling is chosen by view id.
     */
    private void initViews() {
        //天气
        weatherContainer = rootView.findViewById(R.id.weather_container);
        timeContainer = rootView.findViewById(R.id.time_container);

        hourTextView = rootView.findViewById(R.id.time_hour_view);
        minuteTextView = rootView.findViewById(R.id.time_minute_view);
        dateInfoView = rootView.findViewById(R.id.date_info_view);

        weatherIconView = rootView.findViewById(R.id.weather_icon_view);
        quickTipView = rootView.findViewById(R.id.quickChargeTipView);
        continuousTipView = rootView.findViewById(R.id.lianxuChargeTipView);
        trickleTipView = rootView.findViewById(R.id.juanliuChargeTipView);
        chargingLabelView = rootView.findViewById(R.id.tv_charging);
        quickChargeTextView = rootView.findViewById(R.id.tv_quick_charge);
        continuousChargeTextView = rootView.findViewById(R.id.tv_lianxu_charge);
        trickleChargeTextView = rootView.findViewById(R.id.tv_juanliu_charge);
        batteryPercentView = rootView.findViewById(R.id.tv_battery_percent);
        areaTextView = rootView.findViewById(R.id.area_text_view);
        weatherTextView = rootView.findViewById(R.id.weather_text_view);
        aqiTextView = rootView.findViewById(R.id.aqi_text_view);
        batteryIconView = rootView.findViewById(R.id.iv_battery);
        quickChargeGif = rootView.findViewById(R.id.iv_charge_quick);
        continuousChargeGif = rootView.findViewById(R.id.iv_charge_lianxu);
        trickleChargeGif = rootView.findViewById(R.id.iv_charge_juanliu);
        lastTimeTextView = rootView.findViewById(R.id.tv_last_time);
        quickChargeLayout = rootView.findViewById(R.id.rl_quick_charge);
        continuousChargeLayout = rootView.findViewById(R.id.rl_lianxu_charge);
        trickleChargeLayout = rootView.findViewById(R.id.rl_juanliu_charge);
        zuohuaView = rootView.findViewById(R.id.zuohuaContainer);
        todayEntryView = rootView.findViewById(R.id.todayEntryView);
        goWltView = rootView.findViewById(R.id.iv_go_wltt);
        timeContainer.setOnClickListener(this);
        weatherContainer.setOnClickListener(this);
        zuohuaView.setOnClickListener(this);
        goWltView.setOnClickListener(this);
        quickChargeLayout.setOnClickListener(this);
        continuousChargeLayout.setOnClickListener(this);
        trickleChargeLayout.setOnClickListener(this);
        todayEntryView.setOnClickListener(this);

        // Loads the light font from assets on each construction and applies it only to the two
        // large clock digits.
        final Typeface typeface = Typeface.createFromAsset(activity.getResources().getAssets(), "etouch_light.ttf");
        hourTextView.setTypeface(typeface);
        minuteTextView.setTypeface(typeface);
        weatherContainer.setOnClickListener(this);
        timeContainer.setOnClickListener(this);
    }

    /**
     * Refreshes the date and weather only when the displayed minute has changed since the last
     * check. It then re-reads the sticky battery status, so the charging state is correct even
     * though battery broadcasts were dropped while paused.
     */
    public void onResume() {
        isResumed = true;
        try {
            // Both branches redraw the clock as a side effect of updateTimeDisplay. The else
            // branch calls it a second time to store the new value.
            if (updateTimeDisplay().equals(currentTimeText)) {
            } else {
                currentTimeText = updateTimeDisplay();
                updateDateInfo();
                refreshWeather();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. The result may be null.
        Intent intent = activity.registerReceiver(null, batteryFilter);
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery still on power counts as charging, so the charge stages stay visible
            // at 100%.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            batteryLevel = getBatteryPercent(intent);
            // When charging was already under way at resume, the rate is measured only from
            // progress seen after this point.
            if (isCharging && chargeStartLevel == -1) {
                chargeStartLevel = batteryLevel;
                chargeStartNanos = System.nanoTime();
            }
        }
        if (isCharging && !isChargeFinished) {
            batteryIconView.startAnimation(rotateAnimation);
        }
        batteryPercentView.setText(batteryLevel + "%");
        updateChargeText();
        // The text is rebuilt before the finished timer is scheduled. At 100% it shows the trickle
        // text until the timer fires.
        scheduleRemainPowerMessage();
        updateChargeIcons();
        EventReporter.report("page_view", -1, 34, 1, "", "");
    }

    /**
     * Stops the battery rotation. A pending finished message is not cancelled and can still fire
     * while paused.
     */
    public void onPause() {
        isResumed = false;
        batteryIconView.clearAnimation();
    }

    /**
     * Unregisters both receivers and drops pending messages of both codes. The current wall-clock
     * time is stored through LocationHelper first.
     */
    public void onDestroy() {
        LocationHelper.getInstance(activity).setLastTime(System.currentTimeMillis());
        activity.unregisterReceiver(timeReceiver);
        activity.unregisterReceiver(batteryReceiver);
        messageHandler.removeMessages(MSG_WEATHER_UPDATE);
        messageHandler.removeMessages(MSG_REMAIN_POWER);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_WEATHER_UPDATE:
                showWeather((WeatherBean) msg.obj);
                break;
            case MSG_REMAIN_POWER:
                isChargeFinished = true;
                if (lastTimeTextView.getVisibility() != View.VISIBLE) {
                    lastTimeTextView.setVisibility(View.VISIBLE);
                }
                lastShownLevel = -1;
                updateChargeText();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.todayEntryView:
            case R.id.zuohuaContainer:
                ((ChargingActivity) activity).getViewPager().setCurrentItem(1, true);
                EventReporter.report("click", -104, 34, 1, "", "");
                break;
            case R.id.iv_go_wltt:
                try {
                    // Closes this screen first, then starts the loading activity in a new task,
                    // with extras naming the charging screen as the source. Any failure is only
                    // logged.
                    activity.exitActivity();
                    EventReporter.report("click", -105, 34, 0, "", "");
                    Intent intent = new Intent(activity, LoadingActivity.class);
                    intent.putExtra(LoadingActivity.FROM_CLASS_NAME, "battery-charging");
                    intent.putExtra("selectTabPosition", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_quick_charge:
                // A second tap on a visible tip hides it at once. Its hide runnable stays posted,
                // but it only sets GONE again.
                if (quickTipView.getVisibility() == View.VISIBLE) {
                    quickTipView.setVisibility(View.GONE);
                } else {
                    quickTipHider = toggleTip(quickTipView, quickTipHider);
                }
                continuousTipView.setVisibility(View.GONE);
                continuousTipView.removeCallbacks(continuousTipHider);
                trickleTipView.setVisibility(View.GONE);
                trickleTipView.removeCallbacks(trickleTipHider);
                break;
            case R.id.rl_lianxu_charge:
                if (continuousTipView.getVisibility() == View.VISIBLE) {
                    continuousTipView.setVisibility(View.GONE);
                } else {
                    continuousTipHider = toggleTip(continuousTipView, continuousTipHider);
                }
                quickTipView.setVisibility(View.GONE);
                quickTipView.removeCallbacks(quickTipHider);
                trickleTipView.setVisibility(View.GONE);
                trickleTipView.removeCallbacks(trickleTipHider);
                break;
            case R.id.rl_juanliu_charge:
                if (trickleTipView.getVisibility() == View.VISIBLE) {
                    trickleTipView.setVisibility(View.GONE);
                } else {
                    trickleTipHider = toggleTip(trickleTipView, trickleTipHider);
                }
                quickTipView.setVisibility(View.GONE);
                quickTipView.removeCallbacks(quickTipHider);
                continuousTipView.setVisibility(View.GONE);
                continuousTipView.removeCallbacks(continuousTipHider);
                break;
            case R.id.weather_container:
                EventReporter.report("click", -102, 34, 0, "", "");
                break;
            case R.id.time_container:
                EventReporter.report("click", -101, 34, 0, "", "");
                break;
        }
    }

    /**
     * Formats the current time as "yyyy-MM-dd HH:mm", so characters 11 and 12 are the hour and
     * everything from index 14 is the minute. It sets both clock views and returns the "HH:mm"
     * tail starting at index 11.
     */
    private String updateTimeDisplay() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        currentDateTime = timeFormat.format(date);
        hourTextView.setText(currentDateTime.substring(11, 13));
        minuteTextView.setText(currentDateTime.substring(14));
        return currentDateTime.substring(11);
    }

    /**
     * Runs on the shared cached pool and reports back through MSG_WEATHER_UPDATE. It sends an
     * empty message (null obj) when the location key or city code is missing. Otherwise the
     * finally block sends whatever was loaded, which may be null.
     */
    public void requestWeather() {
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                String locationKey = LocationHelper.getInstance(activity).getLocationKey();
                String cityCode = LocationHelper.getInstance(activity).getCityCode();
                if (TextUtils.isEmpty(locationKey) || TextUtils.isEmpty(cityCode)) {
                    messageHandler.sendEmptyMessage(MSG_WEATHER_UPDATE);
                    return;
                }
                WeatherBean weather = null;
                try {
                    // Uses live data when the network is up and the cached copy for the city
                    // otherwise. An exception during a live fetch also falls back to the cache.
                    if (CommonUtils.isNetworkConnected((Context) activity)) {
                        weather = WeatherLoader.getWeather(activity, locationKey, cityCode);
                    } else {
                        weather = WeatherLoader.loadCachedWeather(activity, cityCode);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    weather = WeatherLoader.loadCachedWeather(activity, cityCode);
                } finally {
                    messageHandler.obtainMessage(MSG_WEATHER_UPDATE, weather).sendToTarget();
                }
            }
        });
    }

    /**
     * Stamps the request time before starting the load, so the five-minute throttle in the minute
     * tick counts from the request, not from its result.
     */
    private void refreshWeather() {
        lastRefreshMillis = System.currentTimeMillis();
        requestWeather();
    }

    /**
     * Hides the weather block first and shows it again only when today's entry exists, so a null
     * bean or an out-of-range index leaves it hidden. With an empty forecast list the city and air
     * quality are still set, but the block stays hidden.
     */
    private void showWeather(WeatherBean weather) {
        try {
            weatherContainer.setVisibility(View.INVISIBLE);
            if (weather == null) {
                return;
            }
            if (!weather.weathers.isEmpty()) {
                int index = weather.getTodayWeatherIndex();
                if (index >= weather.weathers.size()) {
                    return;
                }
                weatherContainer.setVisibility(View.VISIBLE);
                DailyWeather daily = weather.weathers.get(index);
                boolean isDay = CommonUtils.isWithinSchedule(daily);
                // The high is used as given; the low has its °C or ℃ suffix stripped and a bare °
                // appended. Then come two spaces and the day or night condition. For example, high
                // "28" and low "19°C" give "28/19°  " followed by the condition text.
                String weatherSummary = daily.high + "/" + daily.low.replace("°C", "").replace("℃", "") + "°" + "  " +
                        (isDay ? daily.dayType : daily.nightType);
                int iconResId;
                // An observed condition, when present, takes priority over the forecast icons. The
                // resulting index is then mapped through futureWeatherIcons to the drawable that
                // is shown.
                if (!TextUtils.isEmpty(weather.observeType)) {
                    iconResId = WeatherIcons.getWeatherIconId(weather.observeIcon, weather.observeType, isDay);
                } else if (isDay) {
                    iconResId = WeatherIcons.getWeatherIconId(daily.dayIcon, daily.dayType, CommonUtils.isWithinScheduleWindow(daily));
                } else {
                    iconResId = WeatherIcons.getWeatherIconId(daily.nightIcon, daily.nightType, false);
                }
                iconResId = WeatherIcons.futureWeatherIcons[iconResId];
                weatherIconView.setImageResource(iconResId);
                weatherTextView.setText(weatherSummary);
            }
            areaTextView.setText(weather.city);
            if (weather.environment != null) {
                aqiTextView.setVisibility(View.VISIBLE);
                // The AQI text is followed by its level label, and the background is also chosen
                // from the AQI text.
                String env = WeatherIcons.getEnvironmentLevelByText(activity, weather.environment.aqi);
                aqiTextView.setText(weather.environment.aqi + env);
                aqiTextView.setBackgroundResource(WeatherIcons.getAqiBackgroundIdByText(weather.environment.aqi));
            } else {
                aqiTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            weatherContainer.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Shows the tip and posts a hide. On repeat calls the existing runnable is removed and posted
     * again, restarting the three-second window. The runnable is returned so the caller can store
     * it for later cancellation.
     */
    private Runnable toggleTip(final View view, Runnable runnable) {
        view.setVisibility(View.VISIBLE);
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            };
        } else {
            view.removeCallbacks(runnable);
        }
        // hide the tip again after three seconds
        view.postDelayed(runnable, 3000);
        return runnable;
    }

    /**
     * Hides only the first visible tip, checking quick, then continuous, then trickle. onClick
     * keeps at most one tip visible, so one is enough. Pending hide runnables are left posted.
     */
    public void hideTips() {
        if (quickTipView.getVisibility() == View.VISIBLE) {
            quickTipView.setVisibility(View.GONE);
        } else if (continuousTipView.getVisibility() == View.VISIBLE) {
            continuousTipView.setVisibility(View.GONE);
        } else if (trickleTipView.getVisibility() == View.VISIBLE) {
            trickleTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the date line from the solar month, day and weekday in Chinese, then adds the lunar
     * month and day from CnNongLiManager. The lunar month and day are treated as 1-based, hence
     * the -1 when indexing the name tables.
     */
    private void updateDateInfo() {
        Calendar curDate = Calendar.getInstance();
        Date date = curDate.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日  E", Locale.CHINESE);
        String dateGongLi = dateFormat.format(date);
        CnNongLiManager manager = new CnNongLiManager();
        long nongliD[] = manager.calGongliToNongli(curDate.get(Calendar.YEAR),
                curDate.get(Calendar.MONTH) + 1,
                curDate.get(Calendar.DAY_OF_MONTH));

        StringBuffer dateSB = new StringBuffer();
        dateSB.append(dateGongLi);
        dateSB.append("  ");
        // When element 6 of the conversion result is 1, a marker character is placed before the
        // lunar month name.
        if ((int) nongliD[6] == 1) {
            dateSB.append("\ue699");
        }
        dateSB.append(CnNongLiManager.lunarMonth[(int) nongliD[1] - 1]);
        dateSB.append(CnNongLiManager.lunarDate[(int) nongliD[2] - 1]);
        dateInfoView.setText(dateSB);
    }

    /**
     * Below 80% the quick stage is highlighted, from 80% to 99% the continuous stage, and at 100%
     * the trickle stage until the charge is marked finished. For example, 79 highlights quick and
     * 80 highlights continuous. Once finished, the GIFs and colours are left as they were. When
     * not charging, all three stage rows are hidden.
     */
    private void updateChargeIcons() {
        if (!isCharging) {
            quickChargeLayout.setVisibility(View.INVISIBLE);
            continuousChargeLayout.setVisibility(View.INVISIBLE);
            trickleChargeLayout.setVisibility(View.INVISIBLE);
        } else {
            quickChargeLayout.setVisibility(View.VISIBLE);
            continuousChargeLayout.setVisibility(View.VISIBLE);
            trickleChargeLayout.setVisibility(View.VISIBLE);
            if (batteryLevel < 80) {
                quickChargeGif.setVisibility(View.VISIBLE);
                continuousChargeGif.setVisibility(View.INVISIBLE);
                trickleChargeGif.setVisibility(View.INVISIBLE);
                quickChargeTextView.setTextColor(activity.getResources().getColor(R.color.white));
                continuousChargeTextView.setTextColor(activity.getResources().getColor(R.color.white_30));
                trickleChargeTextView.setTextColor(activity.getResources().getColor(R.color.white_30));
            } else if (batteryLevel < 100) {
                quickChargeGif.setVisibility(View.INVISIBLE);
                continuousChargeGif.setVisibility(View.VISIBLE);
                trickleChargeGif.setVisibility(View.INVISIBLE);
                quickChargeTextView.setTextColor(activity.getResources().getColor(R.color.white_30));
                continuousChargeTextView.setTextColor(activity.getResources().getColor(R.color.white));
                trickleChargeTextView.setTextColor(activity.getResources().getColor(R.color.white_30));
            } else if (!isChargeFinished) {
                quickChargeGif.setVisibility(View.INVISIBLE);
                continuousChargeGif.setVisibility(View.INVISIBLE);
                trickleChargeGif.setVisibility(View.VISIBLE);
                quickChargeTextView.setTextColor(activity.getResources().getColor(R.color.white_30));
                continuousChargeTextView.setTextColor(activity.getResources().getColor(R.color.white_30));
                trickleChargeTextView.setTextColor(activity.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Scales the raw level by the reported scale and truncates. For example, level 57 with scale
     * 100 gives 57, and level 199 with scale 200 gives 99 rather than rounding up to 100.
     */
    private int getBatteryPercent(Intent batteryStatus) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float batteryPct = level / (float) scale;
        return (int) (batteryPct * 100);
    }

    /**
     * The hasMessages check keeps repeated 100% broadcasts from pushing the deadline back. At 100%
     * with the charge already finished nothing happens; any level below 100 cancels the pending
     * message.
     */
    private void scheduleRemainPowerMessage() {
        // once full, mark charging as finished after ten minutes
        if (batteryLevel == 100 && !isChargeFinished) {
            if (!messageHandler.hasMessages(MSG_REMAIN_POWER)) {
                messageHandler.sendEmptyMessageDelayed(MSG_REMAIN_POWER, 10 * 60 * 1000);
            }
        } else if (batteryLevel != 100) {
            if (messageHandler.hasMessages(MSG_REMAIN_POWER)) {
                if (messageHandler.hasMessages(MSG_REMAIN_POWER)) {
                    messageHandler.removeMessages(MSG_REMAIN_POWER);
                }
            }
        }
    }

    /**
     * Lower bound on the time per percent: two minutes, which is 120,000,000,000 ns.
     */
    private static final long MIN_ESTIMATE_INTERVAL_NANOS = TimeUnit.NANOSECONDS.convert(2, TimeUnit.MINUTES);

    /**
     * Shows the remaining-time estimate while charging, the trickle or finished text at 100%, and
     * hides the text when not charging. The text is rebuilt only when the level differs from
     * lastShownLevel; otherwise only the charging label is adjusted.
     */
    private void updateChargeText() {
        if (isCharging) {
            if (lastTimeTextView.getVisibility() != View.VISIBLE) {
                lastTimeTextView.setVisibility(View.VISIBLE);
            }
            if (lastShownLevel == batteryLevel) {
                // The charging label is hidden while the protection text is shown, and shown for
                // every other text.
                if (lastTimeTextView.getText().equals("充电保护中")) {
                    chargingLabelView.setVisibility(View.GONE);
                } else {
                    chargingLabelView.setVisibility(View.VISIBLE);
                }
                return;
            }
            lastShownLevel = batteryLevel;
            if (batteryLevel == 100) {
                if (isChargeFinished) {
                    lastTimeTextView.setText("充电完成");
                } else {
                    lastTimeTextView.setText("涓流保养");
                }
                chargingLabelView.setVisibility(View.VISIBLE);
            } else {
                // estimated nanoseconds needed per percent
                long perPercentNanos;
                // With no measured progress since the start, the last stored rate from
                // ApplicationManager is reused. If that value is -1, the protection text is shown
                // instead of an estimate.
                if (chargeStartLevel == -1 || chargeStartLevel >= batteryLevel) {
                    perPercentNanos = ApplicationManager.getInstance().getLastTime();
                } else {
                    // Elapsed time divided by percent gained. For example, 15 minutes from 40% to
                    // 50% is 90 s per percent, which the two-minute floor raises to 120 s.
                    perPercentNanos = (System.nanoTime() - chargeStartNanos)
                            / (batteryLevel - chargeStartLevel);
                    if (perPercentNanos < MIN_ESTIMATE_INTERVAL_NANOS) {
                        perPercentNanos = MIN_ESTIMATE_INTERVAL_NANOS;
                    }
                }
                if (perPercentNanos == -1) {
                    lastTimeTextView.setText("充电保护中");
                } else {
                    chargingLabelView.setVisibility(View.VISIBLE);
                    // The rate is saved so a later session can start from it before any progress
                    // is measured.
                    ApplicationManager.getInstance().setLastTime(perPercentNanos);
                    int left = 100 - batteryLevel;
                    // Time per percent times percent left: 120 s × 50 = 6000 s. That is over 3600,
                    // so it shows 1 hour plus (6000 % 3600) / 60 = 40 minutes. Under 60 s gives
                    // the under-one-minute text, and under 3600 s gives whole minutes.
                    long totalSeconds = TimeUnit.SECONDS
                            .convert(perPercentNanos * left, TimeUnit.NANOSECONDS);
                    if (totalSeconds < 60) {
                        lastTimeTextView.setText("充电剩余时间 小于1分钟");
                    } else if (totalSeconds < 3600) {
                        long minutes = totalSeconds / 60;
                        lastTimeTextView.setText("充电剩余时间 " + minutes + "分钟");
                    } else {
                        long hours = totalSeconds / 3600;
                        lastTimeTextView.setText("充电剩余时间 " + hours + "小时");
                        long minutes = (totalSeconds % 3600) / 60;
                        if (minutes > 0) {
                            lastTimeTextView.append(minutes + "分钟");
                        }
                    }
                }
            }
        } else {
            // When not charging, the estimate line is hidden but keeps its space, while the
            // charging label is removed from the layout.
            if (lastTimeTextView.getVisibility() != View.INVISIBLE) {
                lastTimeTextView.setVisibility(View.INVISIBLE);
            }
            chargingLabelView.setVisibility(View.GONE);
        }
    }
}
