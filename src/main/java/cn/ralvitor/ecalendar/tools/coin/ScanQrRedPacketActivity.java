/*
 * Shows the user's invite QR code and lets them claim coin red packets earned when friends scan
 * it. onCreate binds the views and calls loadData, which fetches the activity info. On success the
 * data is kept in activityInfo and drives one of two displays: the timed coin activity (join
 * dialog, tips card, per-second countdown) or a plain count of claimable packets. The QR code and
 * an invite summary are drawn either way. A weak handler posts MSG_SHOW_REFRESH when the QR code
 * expires to reveal a refresh button, and onDestroy clears that message and cancels the countdown.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.RedPacketActivityBean;
import cn.ralvitor.ecalendar.bean.gson.ScanQrActivityInfoBean;
import cn.ralvitor.ecalendar.common.BarcodeUtils;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ScreenShot;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.RedPacketActivityDialog;
import cn.ralvitor.ecalendar.dialog.ScanQrRedPacketDialog;
import cn.ralvitor.ecalendar.dialog.ScanQrRedPacketJoinDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.coin.api.CoinNetUnit;
import cn.ralvitor.ecalendar.tools.coin.award.ShareHelper;
import cn.ralvitor.ecalendar.utils.CountDownHelper;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.ralvitor.ecalendar.utils.TimeFormatter;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.io.File;

public class ScanQrRedPacketActivity extends EFragmentActivity implements View.OnClickListener,
        HandlerUtils.MessageCallback, CountDownHelper.CountDownListener {
    /**
     * Posted with a delay equal to the QR code's remaining lifetime; onMessage answers it by
     * showing the refresh button.
     */
    private static final int MSG_SHOW_REFRESH = 257;

    /**
     * Created in onCreate with this activity as the MessageCallback, so delivered messages reach
     * onMessage; emptied in onDestroy.
     */
    private Handler handler;

    private ImageView closeImage;
    private ImageView qrImage;
    private TextView redPacketText;
    private LinearLayout redPacketLayout;
    private TextView skillText;
    private TextView tipsText;
    private ImageView qrRefreshImage;
    private FrameLayout qrFrame;
    private TextView smsShareText;
    private TextView wechatShareText;
    private TextView pyqShareText;
    private LinearLayout barLayout;
    private LoadingView loadingView;
    private RelativeLayout contentLayout;
    private LinearLayout rootLayout;
    /**
     * Last successfully loaded data, null until the first success. Its nullness picks the loading
     * background, whether a failure shows the error page, and whether the navigation bar still
     * needs tinting. Later code mutates its qr_activity and red_num in place.
     */
    private ScanQrActivityInfoBean.ActivityInfo activityInfo;
    private ScanQrRedPacketDialog receiveDialog;
    private NoticeDialog noRewardDialog;
    private ImageView titleImage;
    private CardView activityTipsCard;
    private TextView activityTipsText;
    private TextView expireTimeText;
    /**
     * At most one countdown is kept; updateActivityTips cancels the old one before starting a new
     * one.
     */
    private CountDownHelper countDownHelper;
    /**
     * Prefix of the "N packets expire in" text shown in redPacketText. While it is non-empty, each
     * countdown tick appends the new remaining time to it. It is cleared whenever redPacketText is
     * overwritten with a different message.
     */
    private String redPacketRemainText;

    /**
     * Blocks overlapping fetches: set in loadData, reset in onFinish or onError. Refresh taps and
     * reload clicks made while a request is in flight are ignored.
     */
    private boolean loading = false;

    public static void open(Context context) {
        Intent intent = new Intent(context, ScanQrRedPacketActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_redpacket);
        handler = new HandlerUtils.WeakHandler(this);
        initViews();
        // checkReward is false here, so opening the page never pops the "no packets" dialog by
        // itself.
        loadData(false);
        setAnalyticsInfo("", -1241L, 32, 0, "", "", "");
    }

    /**
     * @param checkReward true 已领完检查
     */
    private void loadData(final boolean checkReward) {
        // A second call while a request is pending returns at once. It neither queues the request
        // nor upgrades it to a checkReward call.
        if (loading) {
            return;
        }
        loading = true;
        // Once content has been shown, the overlay is transparent so the existing page stays
        // visible under the spinner. The first load covers the page in white instead.
        if (activityInfo != null) {
            loadingView.setBackgroundColor(getResources().getColor(R.color.trans));
        } else {
            loadingView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        loadingView.showLoading();
        // The generic callbacks cast NetResponse to ScanQrActivityInfoBean and forward to the
        // typed overloads below.
        CoinNetUnit.fetchScanQrActivityInfo(this, new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                onFail((ScanQrActivityInfoBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                onSuccess((ScanQrActivityInfoBean) response);
            }

            public void onSuccess(@NonNull ScanQrActivityInfoBean bean) {
                showLoading(false);
                if (bean.data != null) {
                    // Testing activityInfo before it is assigned limits the navigation bar tint to
                    // the first successful load, on Lollipop and later.
                    if (activityInfo == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_ff4500));
                    }
                    activityInfo = bean.data;
                    // A live timed activity takes precedence. Otherwise the plain count is shown,
                    // and only a checkReward load with red_num of zero or less also opens the "no
                    // packets" dialog. That dialog tells a user who tapped to refresh that nothing
                    // arrived.
                    if (isRedPacketAvailable(activityInfo.qr_activity)) {
                        handleActivity(activityInfo.qr_activity);
                    } else {
                        updateRedPacketHint();
                        if (checkReward && activityInfo.red_num <= 0) {
                            showNoRewardDialog();
                        }
                    }
                    // Runs on every success, so each reload redraws the code and restarts its
                    // expiry timer.
                    showQrCode(activityInfo.qr_info, activityInfo.expire_time);
                    // Builds the invite summary from fixed text with invite_num and invite_amount
                    // appended, each followed by a white colour call.
                    SpannableStringUtils.SpannableBuilder spannableBuilder = new SpannableStringUtils.SpannableBuilder();
                    spannableBuilder.append("当前共");
                    spannableBuilder.append(activityInfo.invite_num);
                    spannableBuilder.setForegroundColor(getResources().getColor(R.color.white));
                    spannableBuilder.append("好友扫码，邀请成功后最高可得");
                    spannableBuilder.append(activityInfo.invite_amount);
                    spannableBuilder.setForegroundColor(getResources().getColor(R.color.white));
                    tipsText.setText(spannableBuilder.create());
                } else {
                    // With no data in the response, the error page appears only if nothing was
                    // shown before; otherwise the stale content stays.
                    if (activityInfo == null && loadingView != null) {
                        loadingView.showError();
                    }
                }
            }

            // A failed response ends loading, shows the error page only on a first load, and
            // toasts the server's desc text.
            public void onFail(@NonNull ScanQrActivityInfoBean bean) {
                showLoading(false);
                if (activityInfo == null && loadingView != null) {
                    loadingView.showError();
                }
                CommonUtils.showToast(bean.desc);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;
            }

            @Override
            public void onError(VolleyError error) {
                // onError resets loading itself, besides the reset in onFinish.
                loading = false;
                showLoading(false);
                if (activityInfo == null && loadingView != null) {
                    loadingView.showError();
                }
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    /*标题下方的提示 start*/
    private boolean isRedPacketAvailable(RedPacketActivityBean bean) {
        // expire_time here is a remaining duration in milliseconds; it seeds the CountDownHelper
        // and is formatted as a countdown. The activity counts only if it is active, has more
        // reward entries than received_num, and has over one second left. Example: 5 entries with
        // 5 received is not available, even with time left.
        return bean != null && bean.isActive()
                && bean.coin_red_reward_list != null
                && bean.coin_red_reward_list.size() > bean.received_num
                && bean.expire_time > 1000;
    }

    /**
     * Fallback display: it hides the tips card, drops the countdown prefix, and shows either the
     * red_num count with an arrow or a "none, tap to refresh" text. onCountDownTick also lands
     * here when the time runs out.
     */
    private void updateRedPacketHint() {
        redPacketRemainText = null;
        if (activityTipsCard != null) {
            activityTipsCard.setVisibility(View.GONE);
            setTitleTopMargin(false);
        }
        if (activityInfo != null && activityInfo.red_num > 0) {
            if (redPacketText == null) {
                return;
            }
            redPacketText.setText(activityInfo.red_num + "个红包待领取");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_jiantou_gold);
            redPacketText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            // With exactly one packet, the claim dialog opens automatically, including when this
            // runs from the countdown ending.
            if (activityInfo.red_num == 1) {
                showReceiveDialog();
            }
        } else {
            if (redPacketText == null) {
                return;
            }
            redPacketText.setText("没有可领红包，点我刷新");
            redPacketText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Picks one of three texts. Example: 10 entries, 4 received, 2 claimable and coin above 0
     * shows "2 packets of coin". With 0 claimable, 10 > 4 + 0 and over a second left stores the
     * prefix "6 packets" and appends the countdown. Anything else falls back to
     * updateRedPacketHint.
     */
    private void updateCoinRedPacketText(RedPacketActivityBean activityBean) {
        if (redPacketText == null || activityBean == null) {
            return;
        }
        if (activityBean.can_receive_num > 0 && activityBean.coin > 0) {
            redPacketRemainText = null;
            redPacketText.setText("有" + activityBean.can_receive_num + "个" + activityBean.coin + "金币红包可领取");
        } else {
            if (activityBean.coin_red_reward_list != null
                    && activityBean.coin_red_reward_list.size() > activityBean.received_num + activityBean
                    .can_receive_num && activityBean.expire_time > 1000) {
                // Unclaimable remainder = entries − received − claimable. It is kept in the field
                // so ticks can rebuild the line.
                redPacketRemainText = activityBean.coin_red_reward_list.size() - activityBean.received_num - activityBean
                        .can_receive_num + "个红包在";
                redPacketText.setText(redPacketRemainText + formatCountDown(activityBean.expire_time) + "后过期");
            } else {
                updateRedPacketHint();
            }
        }
    }

    /**
     * Shows the tips card while some entries are neither received nor claimable. Unlike
     * updateCoinRedPacketText, it does not check expire_time. Example: 8 entries, 3 received, 1
     * claimable gives "4" followed by the coin value in the theme colour. A 1000 ms countdown then
     * starts from expire_time.
     */
    private void updateActivityTips(RedPacketActivityBean activityBean) {
        if (activityTipsText == null || activityBean == null || activityTipsCard == null || expireTimeText == null) {
            return;
        }
        if (activityBean.coin_red_reward_list != null
                && activityBean.coin_red_reward_list.size() > activityBean.received_num + activityBean.can_receive_num) {
            SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder();
            builder.append((activityBean.coin_red_reward_list.size() - activityBean.received_num - activityBean
                    .can_receive_num) + "个");
            builder.append("" + activityBean.coin);
            builder.setForegroundColor(getResources().getColor(R.color.color_theme));
            builder.append("金币红包在");
            activityTipsText.setText(builder.create());
            SpannableStringUtils.SpannableBuilder builder1 = new SpannableStringUtils.SpannableBuilder();
            builder1.append(formatCountDown(activityBean.expire_time));
            builder1.append("后过期");
            expireTimeText.setText(builder1.create());
            setTitleTopMargin(true);
            activityTipsCard.setVisibility(View.VISIBLE);
            // The previous helper is cancelled first, so two timers never write to the same texts.
            if (countDownHelper != null) {
                countDownHelper.cancel();
                countDownHelper = null;
            }
            countDownHelper = new CountDownHelper(activityBean.expire_time, 1000, this);
            countDownHelper.start();
        } else {
            if (countDownHelper != null) {
                countDownHelper.cancel();
                countDownHelper = null;
            }
            setTitleTopMargin(false);
            activityTipsCard.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the title image a 10 dp top margin while the tips card is visible and none otherwise.
     * It is called in step with the card's visibility.
     */
    private void setTitleTopMargin(boolean show) {
        if (titleImage != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
            if (show) {
                params.topMargin = CommonUtils.dpToPx(this, 10);
            } else {
                params.topMargin = 0;
            }
            titleImage.setLayoutParams(params);
        }
    }
    /*标题下方的提示 end*/


    private void handleActivity(final RedPacketActivityBean activity) {
        // Users who have not joined see the join dialog first. After joining, the tips are
        // refreshed from the bean passed in here, while the result dialog uses the bean the join
        // callback returns.
        if (!activity.isJoinActivity()) {
            ScanQrRedPacketJoinDialog dialog = new ScanQrRedPacketJoinDialog(this);
            dialog.setCallback(new ScanQrRedPacketJoinDialog.RedPacketJoinCallback() {
                @Override
                public void onJoined(RedPacketActivityBean activityBean) {
                    updateActivityTips(activity);
                    updateCoinRedPacketText(activity);
                    showResultDialog(activityBean);
                }
            });
            dialog.show();
        } else if (activity.isJoinActivity()) {
            updateActivityTips(activity);
            updateCoinRedPacketText(activity);
        } else {
            updateRedPacketHint();
        }
    }

    /**
     * A null bean from a callback is skipped, so no empty dialog opens.
     */
    private void showResultDialog(RedPacketActivityBean activityBean) {
        if (activityBean != null) {
            new RedPacketActivityDialog(this).showRedPacket(activityBean);
        }
    }

    /**
     * Null-safe because the network callbacks can arrive whenever the request completes.
     */
    private void showLoading(boolean show) {
        if (loadingView == null) {
            return;
        }
        if (show) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
    }

    /**
     * Binds every view and wires clicks to this activity. The loading view's reload button calls
     * loadData(false).
     */
    private void initViews() {
        titleImage = findViewById(R.id.iv_title);
        activityTipsCard = findViewById(R.id.cv_activity_tips);
        activityTipsText = findViewById(R.id.tv_activity_tips);
        expireTimeText = findViewById(R.id.tv_tips_expire_time);
        contentLayout = findViewById(R.id.rl_content);
        loadingView = findViewById(R.id.loadingView);
        rootLayout = findViewById(R.id.ll_root_view);
        qrRefreshImage = findViewById(R.id.iv_qr_refresh);
        qrFrame = findViewById(R.id.fl_qr);
        barLayout = findViewById(R.id.ll_bar);
        closeImage = findViewById(R.id.iv_close);
        qrImage = findViewById(R.id.iv_qr);
        redPacketText = findViewById(R.id.tv_red_packet);
        redPacketLayout = findViewById(R.id.ll_red_packet);
        skillText = findViewById(R.id.tv_skill);
        tipsText = findViewById(R.id.tv_tips2);
        smsShareText = findViewById(R.id.tv_share_sms);
        wechatShareText = findViewById(R.id.tv_share_wechat);
        pyqShareText = findViewById(R.id.tv_share_pyq);
        smsShareText.setOnClickListener(this);
        wechatShareText.setOnClickListener(this);
        pyqShareText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        qrRefreshImage.setOnClickListener(this);
        redPacketLayout.setOnClickListener(this);
        skillText.setOnClickListener(this);
        activityTipsCard.setOnClickListener(this);
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadData(false);
            }
        });
        CommonUtils.setStrokedBackground(redPacketLayout, 0, getResources().getColor(R.color.color_fff761),
                getResources()
                        .getColor(R.color.color_fff761), getResources().getColor(R.color.color_fff761), getResources()
                        .getColor(R.color.color_fff761)
                , CommonUtils.dpToPx(this, 30));
        CommonUtils.setStrokedBackground(skillText, CommonUtils.dpToPx(this, 1), getResources().getColor(R.color
                .color_fce772), getResources().getColor(R
                .color.color_fce772), getResources().getColor(R
                .color.trans), getResources().getColor(R
                .color.trans)
                , CommonUtils.dpToPx(this, 30));
        CommonUtils.setStrokedBackground(qrFrame, CommonUtils.dpToPx(this, 5), getResources().getColor(R
                .color.white), getResources().getColor(R
                .color.white), getResources().getColor(R
                .color.trans), getResources().getColor(R
                .color.trans)
                , CommonUtils.dpToPx(this, 4));
        // On Lollipop and later the bar is the status bar height plus 46 dp, with top padding to
        // keep its content below the status bar. The content is padded by the same total. Example:
        // 46 dp = 138 px and status bar 72 px gives a bar of 210 px and content padding of 210 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int height = CommonUtils.dpToPx(this, 46);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            params.height = CommonUtils.getStatusBarHeight(this) + height;
            barLayout.setPadding(0, CommonUtils.getStatusBarHeight(this), 0, 0);
            barLayout.setLayoutParams(params);
            contentLayout.setPadding(0, CommonUtils.getStatusBarHeight(this) + height, 0, 0);
        }
        EventReporter.report("view", -1243L, 32, 0, "", "");
        EventReporter.report("view", -1242L, 32, 0, "", "");
        applyGroupTheme(rootLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -1241L, 32, 0, "", "");
    }

    /**
     * Encodes content into a 225 dp square bitmap. Here expireTime is an absolute epoch time in
     * milliseconds. If it lies in the future, the refresh button is hidden and MSG_SHOW_REFRESH is
     * scheduled for the remaining time, replacing any earlier one. Example: now + 300000 shows the
     * button after 5 minutes. A zero or past value leaves the button as it was.
     */
    private void showQrCode(String content, long expireTime) {
        if (qrImage != null) {
            int width = CommonUtils.dpToPx(this, 225);
            Bitmap bitmap = BarcodeUtils.createQrCode(content, width, width);
            qrImage.setImageBitmap(bitmap);
            if (expireTime > 0) {
                long time = expireTime - System.currentTimeMillis();
                if (time > 0) {
                    setRefreshVisible(false);
                    if (handler != null) {
                        handler.removeMessages(MSG_SHOW_REFRESH);
                        handler.sendEmptyMessageDelayed(MSG_SHOW_REFRESH, time);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // ClickFilter drops rapid repeat taps for every button.
        if (ClickFilter.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_skill:
                EventReporter.report("click", -1242L, 32, 0, "",
                        "");
                String url = "http://hd.example/f2f/activity_description.html?no_share=1&is_full_screen=1";
                if (!CommonUtils.handleScheme(this, url)) {
                    WebViewActivity.openWebView(this, url);
                }
                break;
            // The tips card and the red-packet row share one decision tree. If the timed activity
            // has over a second left: with claimable packets the claim dialog opens, with
            // unreceived entries the result dialog opens, and otherwise the data is reloaded.
            // Without a live activity, red_num above 0 opens the claim dialog. Every remaining
            // case reloads with checkReward set.
            case R.id.cv_activity_tips:
            case R.id.ll_red_packet:
                EventReporter.report("click", -1243L, 32, 0, "",
                        "");
                if (activityInfo != null) {
                    if (activityInfo.qr_activity != null
                            && activityInfo.qr_activity.expire_time > 1000) {
                        if (activityInfo.qr_activity.can_receive_num > 0) {
                            showReceiveDialog();
                        } else {
                            if (activityInfo.qr_activity.coin_red_reward_list != null
                                    && activityInfo.qr_activity.coin_red_reward_list.size() > activityInfo.qr_activity
                                    .received_num) {
                                showResultDialog(activityInfo.qr_activity);
                            } else {
                                loadData(true);
                            }
                        }
                    } else {
                        if (activityInfo.red_num > 0) {
                            showReceiveDialog();
                        } else {
                            loadData(true);
                        }
                    }
                } else {
                    loadData(true);
                }
                break;
            case R.id.tv_share_sms:
                // A stored upload-contact flag of 1 opens the recommendation list; any other value
                // opens the contact reading screen first.
                if (UserPrefs.getInstance(this).getUploadContact() == 1) {
                    ContactRecommendActivity.openContactRecommendActivity(this);
                } else {
                    ContactReadActivity.openContactReadActivity(this);
                }
                break;
            case R.id.tv_share_wechat:
                // Shares the user's share code if one is stored, otherwise the text built by
                // ShareHelper.
                String code = UserPrefs.getInstance(this).getUserShareCode();
                CoinLoginHelper.shareToWechat(ScanQrRedPacketActivity.this, null, TextUtils.isEmpty(code) ? ShareHelper
                        .buildShareText(this) : code);
                break;
            case R.id.tv_share_pyq:
                // Shares to Moments only after the invite image is saved to an existing file;
                // otherwise a share-failure toast is shown.
                ShareHelper.shareInviteImage(ScanQrRedPacketActivity.this, new ScreenShot.SaveCallback() {
                    @Override
                    public void onSaved(File file) {
                        if (file != null && file.exists()) {
                            CoinLoginHelper.shareToMoments(ScanQrRedPacketActivity.this, file, ShareHelper.buildShareText(
                                    ScanQrRedPacketActivity.this));
                        } else {
                            CommonUtils.showResToast(R.string.share_fail);
                        }
                    }
                });
                break;
            case R.id.iv_qr_refresh:
                EventReporter.report("click", -1244L, 32, 0, "",
                        "");
                // Manual refresh passes checkReward as false, so it redraws the code without
                // opening the "no packets" dialog.
                loadData(false);
                break;
            case R.id.iv_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * One dialog instance is created lazily and reused, but its callback is replaced on every
     * call. On success with a bean, that bean replaces qr_activity and goes through handleActivity
     * and the result dialog. On success without a bean, the returned url is opened and the count
     * is updated from leftNum. When the claim is not available, the "no packets" dialog opens.
     */
    private void showReceiveDialog() {
        if (receiveDialog == null) {
            receiveDialog = new ScanQrRedPacketDialog(this);
        }
        receiveDialog.setCallback(new ScanQrRedPacketDialog.ScanQrRedPacketCallback() {
            @Override
            public void onResult(boolean available, int leftNum, String url, RedPacketActivityBean activityBean) {
                if (available) {
                    if (activityBean != null) {
                        if (activityInfo != null) {
                            activityInfo.qr_activity = activityBean;
                        }
                        handleActivity(activityBean);
                        showResultDialog(activityBean);
                    } else {
                        if (!CommonUtils.handleScheme(ScanQrRedPacketActivity.this, url)) {
                            WebViewActivity.openWebView(ScanQrRedPacketActivity.this, url);
                        }
                        // The text changes only for leftNum of zero or more, while red_num takes
                        // leftNum in every case.
                        if (redPacketText != null && leftNum >= 0) {
                            redPacketRemainText = null;
                            redPacketText.setText(leftNum + "个红包待领取");
                        }
                        if (activityInfo != null) {
                            activityInfo.red_num = leftNum;
                        }
                    }
                } else {
                    showNoRewardDialog();
                }
            }
        });
        receiveDialog.show();
    }

    /**
     * Built once on first use and reused; the negative button is given empty text.
     */
    private void showNoRewardDialog() {
        if (noRewardDialog == null) {
            noRewardDialog = new NoticeDialog(this);
            noRewardDialog.setPositiveButton("知道了", null);
            noRewardDialog.setNegativeButton("", null);
            noRewardDialog.setTitleText("当前没有可领取的红包");
            noRewardDialog.setMessage("邀请亲友使用微信扫一扫，扫描你的二维码你即可获得金币红包，红包可能存在延迟，请稍等1分钟再刷新尝试");
        }
        noRewardDialog.show();
    }

    /**
     * Only MSG_SHOW_REFRESH is handled; it reveals the button once the QR code's lifetime has
     * passed.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg.what == MSG_SHOW_REFRESH) {
            setRefreshVisible(true);
        }
    }

    /**
     * Reports a view event each time the button is shown.
     */
    private void setRefreshVisible(boolean show) {
        if (qrRefreshImage == null) {
            return;
        }
        if (show) {
            qrRefreshImage.setVisibility(View.VISIBLE);
            EventReporter.report("view", -1244L, 32, 0, "", "");
        } else {
            qrRefreshImage.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the pending refresh message and stops the countdown, so neither fires after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (countDownHelper != null) {
            countDownHelper.cancel();
            countDownHelper = null;
        }
    }

    @Override
    protected boolean shouldTrackUsage() {
        return true;
    }

    /**
     * Each tick writes the remaining time back into qr_activity.expire_time. That keeps the click
     * checks and later renders in step with the display. Both countdown texts are then rewritten.
     * When the time reaches zero, the views are missing, or formatting returns empty, the display
     * falls back to updateRedPacketHint.
     */
    @Override
    public void onCountDownTick(long mills) {
        if (mills > 0) {
            if (redPacketText != null && expireTimeText != null) {
                if (activityInfo != null && activityInfo.qr_activity != null) {
                    activityInfo.qr_activity.expire_time = mills;
                }
                String text = formatCountDown(mills);
                if (!TextUtils.isEmpty(text)) {
                    // redPacketRemainText is set only in updateCoinRedPacketText, so the line
                    // under the title is rewritten only while that text is the one shown.
                    if (!TextUtils.isEmpty(redPacketRemainText)) {
                        redPacketText.setText(redPacketRemainText + text + "后过期");
                    }
                    expireTimeText.setText(text + "后过期");
                } else {
                    updateRedPacketHint();
                }
            } else {
                updateRedPacketHint();
            }
        } else {
            updateRedPacketHint();
        }
    }

    /**
     * Truncates to whole seconds (3,725,999 ms becomes 3725 s) and joins TimeFormatter's three
     * parts with colons. Any other result gives an empty string, which onCountDownTick treats as
     * expiry.
     */
    public String formatCountDown(long mills) {
        String[] formatText = TimeFormatter.toHourMinuteSecond((int) (mills / 1000));
        if (formatText != null && formatText.length == 3) {
            return formatText[0] + ":" + formatText[1] + ":" + formatText[2];
        }
        return "";
    }
}
