/*
 * Shows a two-stage new-user coin reward dialog. The first card's button claims the coins over the
 * network; after a successful claim, a second card replaces it and shows the amount and a
 * countdown. setWelfareData fills both cards and starts a WelfareCountDownTimer, whose ticks write
 * remainingMillis and refresh the label through updateCountdownText and formatTime. The take
 * button sends the request and spins a flip animation until a callback branch stops it and
 * restores the button. setWelfareData is expected before show, because show reads rewardDay for
 * its exposure report.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.TodayWelfareBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.eventbus.event.WelfareEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.coin.MyCoinBalanceActivity;
import cn.ralvitor.ecalendar.tools.coin.api.WelfareNetUnit;
import cn.ralvitor.ecalendar.tools.coin.data.Filler;
import cn.ralvitor.ecalendar.tools.coin.data.Spacer;
import cn.ralvitor.ecalendar.tools.coin.view.FlipAnimation;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

/**
 * 新人赠送金币弹框
 */
public class NewUserWelfareDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Host activity used for toasts, for starting the coin balance screen and for the claim
     * request; dismiss also checks that it is still alive.
     */
    private Activity activity;
    private ETADLayout adLayout;//第一次展示
    private RelativeLayout secondLayout;//第二次展示
    private ETNetworkImageView backgroundImage;
    private ETNetworkImageView logoImage;
    private ImageView closeButton;
    private ImageView takeButton;
    private TextView coinText;
    private TextView restCoinText;
    private LinearLayout timeLayout;
    private TextView coinText2;
    private TextView timeText;
    private TextView okText;
    /**
     * Only one instance runs at a time: setWelfareData cancels the previous timer before creating
     * a new one, and dismiss cancels it.
     */
    private WelfareCountDownTimer countDownTimer;
    /**
     * -1 means no countdown has been set; setWelfareData derives it from next_show_time and each
     * tick overwrites it.
     */
    private long remainingMillis = -1; // 剩余时间(毫秒)
    /**
     * Starts as an empty bean, so the take button still has a golds value to send if
     * setWelfareData was never called or was given null.
     */
    private TodayWelfareBean.TodayWelfareDataBean welfareData = new TodayWelfareBean.TodayWelfareDataBean();

    /**
     * Copied from reward_day and used only to build the daynum JSON for the exposure reports;
     * stays 0 until data is set.
     */
    private int rewardDay;

    /**
     * Inflates both cards from one layout, wires every clickable view to onClick, and sizes the
     * window to the full screen with the cards centered at four fifths of its width.
     */
    public NewUserWelfareDialog(Activity context) {
        super(context, R.style.no_background_dialog);
        activity = context;
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_welfare_new_user, null);
        adLayout = view.findViewById(R.id.rl_dialog);
        backgroundImage = view.findViewById(R.id.et_imageView);
        logoImage = view.findViewById(R.id.et_imageView_logo);
        closeButton = view.findViewById(R.id.iv_close);
        takeButton = view.findViewById(R.id.iv_take);
        coinText = view.findViewById(R.id.tv_coin);
        closeButton.setOnClickListener(this);
        takeButton.setOnClickListener(this);


        secondLayout = view.findViewById(R.id.rl_dialog2);
        restCoinText = view.findViewById(R.id.tv_rest_coin);
        coinText2 = view.findViewById(R.id.tv_coin2);
        timeLayout = view.findViewById(R.id.ll_time);
        timeText = view.findViewById(R.id.tv_time);
        okText = view.findViewById(R.id.tv_ok);
        restCoinText.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        okText.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParamsNo = new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParamsNo);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6f);
        }
        // The window spans the whole screen, so the 0.6 dim covers everything around the centered
        // card.
        layoutParams.width = AppConstants.screenWidth;
        layoutParams.height = AppConstants.screenHeight;
        // Both cards receive this same LayoutParams object, so they always share one width; on a
        // 1080 px wide screen it is 1080 * 4 / 5 = 864 px.
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) adLayout.getLayoutParams();
        layoutParams1.width = AppConstants.screenWidth * 4 / 5;
        adLayout.setLayoutParams(layoutParams1);
        secondLayout.setLayoutParams(layoutParams1);

        logoImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        logoImage.setBorder(context.getResources().getColor(R.color.white_60), CommonUtils.dpToPx(context, 3.0f));

        backgroundImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED_OTHER);
        float roundedPixel_b = CommonUtils.dpToPx(context, 10.0f);
        // Eight values, two per corner: the first four stay 0 and the last four are 10 dp in
        // pixels, so only two corners are rounded.
        float[] radii = new float[]{0, 0, 0, 0, roundedPixel_b, roundedPixel_b, roundedPixel_b, roundedPixel_b};
        backgroundImage.setImageRoundedPixel(radii);

        window.setAttributes(layoutParams);
        // The back key and outside taps can't close it; only the close button, the ok text and the
        // rest-coin link dismiss it.
        setCancelable(false);
        setContentView(view);
    }

    /**
     * Ignores null. Both coin labels show the same golds value, and last_day decides whether the
     * second card offers the countdown or the plain ok text.
     */
    public void setWelfareData(TodayWelfareBean.TodayWelfareDataBean welfareData) {
        if (welfareData != null) {
            this.welfareData = welfareData;
            rewardDay = welfareData.reward_day;
            coinText.setText(welfareData.golds + "金币");
            coinText2.setText(welfareData.golds + "金币");
            if (welfareData.last_day) {
                timeLayout.setVisibility(View.GONE);
                okText.setVisibility(View.VISIBLE);
            } else {
                timeLayout.setVisibility(View.VISIBLE);
                okText.setVisibility(View.GONE);
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // next_show_time is taken as seconds and converted to milliseconds; for example, 3725
            // becomes 3725000, and the countdown starts at hour 1, minute 2, second 5.
            remainingMillis = welfareData.next_show_time * 1000;
            countDownTimer = new WelfareCountDownTimer(remainingMillis, 1000);
            countDownTimer.start();
        }

    }

    /**
     * Does nothing once the context is no longer alive; after showing, the ad layout gets its
     * parameters and position info for the exposure report, with the reward day inside a daynum
     * JSON object.
     */
    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(context)) return;
        super.show();
        //上报曝光
        adLayout.setAdParams(-1300, 28, 0);
        //上报曝光时同时埋点曝光
        adLayout.setPosInfo("", "", "{\"daynum\":\"" + CommonUtils.getLunarName(rewardDay) + "\"}");

    }

    @Override
    public void onClick(View v) {
        if (v == takeButton) {
            // Stays disabled until a callback branch re-enables it, so repeated taps can't send a
            // second claim while one is pending.
            takeButton.setClickable(false);
            final long startNanos = System.nanoTime();
            WelfareNetUnit.saveWelfareReward(activity, welfareData.golds, new NetCallback<TodayWelfareBean>() {

                // A field of the callback object, computed once when the callback is created, just
                // after startNanos; every branch below compares it with 1000 ms.
                final long startTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);

                @Override
                public void onSuccess(final TodayWelfareBean result) {
                    super.onSuccess(result);
                    // A claim counts as successful only with status 1000, a non-null data object
                    // and bus_status 1; any other response ends in a toast of result.desc.
                    if (result.status == 1000 && result.data != null && result.data.bus_status == 1) {

                        EventBus.getDefault().post(new Spacer());
                        EventBus.getDefault().post(new Filler());

                        // Under 1000 ms, the switch to the second card is posted with a delay of
                        // 1000 - startTime, so a startTime of 300 delays it by 700 ms; at 1000 or
                        // more it runs at once. Both paths stop the animation, restore and
                        // re-enable the button, swap the cards and report the second card's
                        // exposure.
                        if (startTime < 1000) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    takeButton.clearAnimation();
                                    takeButton.setClickable(true);
                                    adLayout.setVisibility(View.GONE);
                                    secondLayout.setVisibility(View.VISIBLE);
                                    takeButton.setImageResource(R.drawable.button_shou_redbag);
                                    //上报曝光
                                    EventReporter.report("view", -1310L, 28, 0, "", "{\"daynum\":\"" + CommonUtils.getLunarName(rewardDay) + "\"}");
                                }
                            }, 1000 - startTime);
                        } else {
                            takeButton.clearAnimation();
                            takeButton.setClickable(true);
                            adLayout.setVisibility(View.GONE);
                            secondLayout.setVisibility(View.VISIBLE);
                            takeButton.setImageResource(R.drawable.button_shou_redbag);
                            //上报曝光
                            EventReporter.report("view", -1310L, 28, 0, "", "{\"daynum\":\"" + CommonUtils.getLunarName(rewardDay) + "\"}");
                        }
                        // Posted immediately, even when the card switch above is still waiting on
                        // its delay.
                        EventBus.getDefault().post(new WelfareEvent(result.data));
                    } else {
                        // The failure path uses the same timing rule but leaves the first card
                        // visible, so the user can tap again.
                        if (startTime < 1000) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    takeButton.clearAnimation();
                                    takeButton.setClickable(true);
                                    takeButton.setImageResource(R.drawable.button_shou_redbag);
                                    CommonUtils.showToastCompat(activity, result.desc);
                                }
                            }, 1000 - startTime);
                        } else {
                            takeButton.clearAnimation();
                            takeButton.setClickable(true);
                            takeButton.setImageResource(R.drawable.button_shou_redbag);
                            CommonUtils.showToastCompat(activity, result.desc);
                        }

                    }
                }

                // Network errors follow the same delay rule and show the generic net_error toast
                // instead of a server message.
                @Override
                public void onError(VolleyError error) {
                    if (startTime < 1000) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                takeButton.clearAnimation();
                                takeButton.setClickable(true);
                                takeButton.setImageResource(R.drawable.button_shou_redbag);
                                CommonUtils.showResToastCompat(activity, R.string.net_error);
                            }
                        }, 1000 - startTime);
                    } else {
                        takeButton.clearAnimation();
                        takeButton.setClickable(true);
                        takeButton.setImageResource(R.drawable.button_shou_redbag);
                        CommonUtils.showResToastCompat(activity, R.string.net_error);
                    }
                }

                // Cached results are ignored; only live responses change the dialog.
                @Override
                public void onCache(TodayWelfareBean result) {
                }
            });
            // Reported through the ad layout right away, whatever the outcome of the request.
            adLayout.reportClick();

            // The swapped image and the endless flip animation mark a pending claim; every
            // callback branch clears the animation and sets button_shou_redbag back.
            takeButton.setImageResource(R.drawable.icon_h5_open2);
            FlipAnimation animation = new FlipAnimation();
            animation.setRepeatCount(Animation.INFINITE);
            takeButton.startAnimation(animation);
        } else if (v == restCoinText) {
            Intent intent = new Intent(activity, MyCoinBalanceActivity.class);
            intent.putExtra("select_tab", 1);
            activity.startActivity(intent);
            //埋点
            EventReporter.report("click", -1311, 28, 0, "", "");
            dismiss();
        } else if (v == timeLayout) {
            timeLayout.setVisibility(View.GONE);
            okText.setVisibility(View.VISIBLE);
        } else if (v == closeButton || v == okText) {
            dismiss();
        }
    }

    /**
     * Skipped entirely when the dialog isn't showing or the activity is gone; otherwise it also
     * stops the countdown and sets remainingMillis back to -1.
     */
    @Override
    public void dismiss() {
        if (!isShowing() || !CommonUtils.isContextAlive(activity)) return;
        super.dismiss();
        if (countDownTimer != null)
            countDownTimer.cancel();
        remainingMillis = -1; // 重置剩余时间
    }

    /**
     * Ticks once a second on the creating thread's looper and feeds remainingMillis into the time
     * label.
     */
    private class WelfareCountDownTimer extends CountDownTimer {
        public WelfareCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = millisUntilFinished;
            updateCountdownText();
        }

        /**
         * Sets remainingMillis to 0, so the label ends at zero rather than at the last tick's
         * value.
         */
        @Override
        public void onFinish() {
            remainingMillis = 0;
            updateCountdownText();
        }
    }

    /**
     * Truncates to whole seconds, so 59999 ms displays as 59 seconds.
     */
    public void updateCountdownText() {
        int seconds = (int) (remainingMillis / 1000);
        timeText.setText(formatTime(seconds));
    }

    /**
     * Splits a second count into hours, minutes and seconds, passes each through
     * CommonUtils.getLunarName and joins them with colons.
     */
    public String formatTime(int seconds) {
        int hour = 0;
        int minutes = 0;
        // From one hour up: 3725 gives hour 1 with remainder 125, which yields minutes 2 and
        // seconds 5; exactly 3600 gives hour 1 with minutes and seconds 0.
        if (seconds >= 3600) {
            int s_tmp = seconds % 3600;
            hour = seconds / 3600;
            if (s_tmp != 0)
                if (s_tmp >= 60) {
                    minutes = s_tmp / 60;
                    s_tmp = s_tmp % 60;
                    if (s_tmp != 0)
                        seconds = s_tmp;
                    else
                        seconds = 0;
                } else
                    seconds = s_tmp;
            else
                seconds = s_tmp;
        } else {
            // Under an hour, the hour stays 0, and 125 gives minutes 2 and seconds 5; hours are
            // not capped, so 90000 gives hour 25.
            minutes = seconds / 60;
            seconds = seconds % 60;
            if (seconds != 0)
                seconds = seconds;
            else
                seconds = 0;
        }
        return CommonUtils.getLunarName(hour) + ":" + CommonUtils.getLunarName(minutes) + ":" + CommonUtils.getLunarName(seconds);
    }
}
