/*
 * Login prompt styled as a red packet whose open button pulses while shown and flips before
 * sending the user to login. show reports a view event for the entry type, marks the ad session
 * active and starts the pulse. Tapping open stops the pulse and starts a flip whose end is
 * signalled by a delayed handler message, after which onMessage runs the login flow and dismisses.
 * Tapping the background runs login at once, close just dismisses, and a cancel runs login unless
 * the back flag is set. dismiss clears pending messages, resets the animations and marks the ad
 * session inactive.
 */
package cn.ralvitor.ecalendar.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog2.BaseDialog;
import cn.ralvitor.ecalendar.manager.AdSession;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.MessageCallback;
import cn.ralvitor.ecalendar.manager.WeakHandler;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.tools.coin.CoinLoginHelper;
import cn.ralvitor.ecalendar.tools.coin.data.CoinKind;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class RedPacketLoginDialog extends BaseDialog implements View.OnClickListener, MessageCallback {
    /**
     * Entry types choose the event ids (-6042 or -6052) and the login screen variant used by
     * handleLoginAction.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALT = 1;

    private ImageView openImageView;
    private int entryType;
    /**
     * Infinite scale pulse of the open button, held so it can be cancelled.
     */
    private AnimatorSet pulseAnimator;
    private ObjectAnimator rotateAnimator;
    /**
     * Delivers delayed messages back to onMessage through MessageCallback.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Message code marking the end of the flip animation.
     */
    private final int flag = 1;
    /**
     * Set after the back key is handled and cleared on every show; the cancel listener skips login
     * while it is true.
     */
    private boolean backPressed;

    public RedPacketLoginDialog(@NonNull Activity activity, int type) {
        super(activity);
        backPressed = false;
        entryType = type;
        init();
    }

    @Override
    protected int getLayoutId() {
        // The time switch picks between two layouts; initViews rounds the bottom image only for
        // the plain one.
        return CommonUtils.isTimeSwitchEnabled() ? R.layout.dialog_login_redpacket_active : R.layout.dialog_login_redpacket;
    }

    @Override
    protected void initViews() {
        setWindowAnimation(0);
        setBackCancelable(false);
        setTouchOutsideCancelable(true);
        // Cancelling drops any pending flip message first, so the queued message can't also start
        // login after the cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                applyWindowParams();
                if (!backPressed) {
                    handleLoginAction();
                }
            }
        });
        findViewById(R.id.ll_root).setOnClickListener(this);
        findView(R.id.iv_close).setOnClickListener(this);
        openImageView = (ImageView) findView(R.id.iv_open);
        openImageView.setOnClickListener(this);
        findView(R.id.tv_deal).setOnClickListener(this);
        findView(R.id.tv_privilege).setOnClickListener(this);
        // et_image_bottom is only looked up in the plain layout; its last four radius entries get
        // 10dp and the first four stay zero.
        if (!CommonUtils.isTimeSwitchEnabled()) {
            ETImageView bottomImage = findViewById(R.id.et_image_bottom);
            bottomImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED_OTHER);
            float radius = CommonUtils.dpToPx(activity, 10.0F);
            float[] radii = {0, 0, 0, 0, radius, radius, radius, radius};
            bottomImage.setImageRoundedPixel(radii);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_open) {
            // The pulse is stopped and the button's scale reset before the flip, so the two
            // animations don't drive the same view at once.
            applyWindowParams();
            inflateContent();
        } else if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_deal) {
            WebViewActivity.openWebView(activity, "https://h5.news-app.example/app/agreement.html?no_share=1", CommonUtils.getStringRes(R.string.settings_xieyi));
        } else if (id == R.id.tv_privilege) {
            WebViewActivity.openWebView(activity, "https://h5.news-app.example/app/privacy.html?no_share=1", CommonUtils.getStringRes(R.string.settings_private));
        } else if (id == R.id.ll_root) {
            // Tapping anywhere on the root starts login immediately, without waiting for the flip.
            handleLoginAction();
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set only after the superclass has handled the key.
        backPressed = true;
    }

    /**
     * Resets the open button: cancels both animators, drops their references and restores scale 1
     * and zero Y rotation. Every step checks for null, so it can run before any animation exists.
     */
    private void applyWindowParams() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (openImageView != null) {
            openImageView.setScaleX(1f);
            openImageView.setScaleY(1f);
            openImageView.setRotationY(0f);
        }
    }

    private void inflateContent() {
        if (openImageView != null) {
            // The flip runs 0 to 360 degrees in 800ms and, with one reverse repeat, back to 0,
            // taking 1600ms in all, which matches the delay of the follow-up message.
            rotateAnimator = ObjectAnimator.ofFloat(openImageView,
                    "rotationY", 0f, 360f).setDuration(800);
            rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);
            rotateAnimator.setRepeatCount(1);
            rotateAnimator.start();
            // continue to login once the flip has played forth and back
            handler.sendEmptyMessageDelayed(flag, 1600);
        }
    }

    private void startPulseAnimation() {
        if (openImageView != null) {
            pulseAnimator = new AnimatorSet();
            // Each axis scales 1 → 1.2 → 1 and repeats forever; the set's 600ms duration applies
            // to each child, so one pulse takes 600ms.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(openImageView,
                    "scaleX", 1, 1.2f, 1);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(openImageView,
                    "scaleY", 1, 1.2f, 1);
            animatorX.setRepeatCount(ValueAnimator.INFINITE);
            animatorY.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.play(animatorX).with(animatorY);
            pulseAnimator.setInterpolator(new LinearInterpolator());
            pulseAnimator.setDuration(600);
            pulseAnimator.start();
        }
    }

    /**
     * Without quick login the helper opens the login screen with arguments that differ per type;
     * with quick login RegistAndLoginActivity is started directly with direct_type 0, plus
     * readIncomeType for the default type. Only the alt type dismisses here; the other callers
     * dismiss themselves. A type other than 0 or 1 reports no event.
     */
    private void handleLoginAction() {
        if (!CoinLoginHelper.canQuickLogin(ApplicationManager.appContext)) {
            if (entryType == TYPE_DEFAULT) {
                RegistAndLoginActivity.openLoginActivity(activity, CoinKind.NONE, false);
                EventReporter.report("click", -6042L, 18, 0, "", "");
            } else if (entryType == TYPE_ALT) {
                RegistAndLoginActivity.openLoginActivity(activity, "");
                EventReporter.report("click", -6052L, 18, 0, "", "");
            }
        } else {
            Intent intent = new Intent(activity, RegistAndLoginActivity.class);
            intent.putExtra("direct_type", 0);
            if (entryType == TYPE_DEFAULT) {
                intent.putExtra("readIncomeType", CoinKind.NONE);
            }
            activity.startActivity(intent);

            if (entryType == TYPE_DEFAULT) {
                EventReporter.report("click", -6042L, 18, 0, "", "");
            } else if (entryType == TYPE_ALT) {
                dismiss();
                EventReporter.report("click", -6052L, 18, 0, "", "");
            }
        }
    }

    @Override
    public void show() {
        super.show();
        AdSession.getInstance().setActive(true);
        if (entryType == TYPE_DEFAULT) {
            EventReporter.report("view", -6042L, 18, 0, "", "");
        } else if (entryType == TYPE_ALT) {
            EventReporter.report("view", -6052L, 18, 0, "", "");
        }

        // Resetting first cancels any pulse left from an earlier show before a new one starts.
        applyWindowParams();
        startPulseAnimation();
        backPressed = false;
    }

    @Override
    public void dismiss() {
        // Removing pending messages stops a queued flip from triggering login after the dialog is
        // gone.
        super.dismiss();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        applyWindowParams();
        AdSession.getInstance().setActive(false);
    }

    @Override
    public void onMessage(Message msg) {
        // Only the flip message is handled, and login runs before dismiss.
        if (msg.what == flag) {
            handleLoginAction();
            dismiss();
        }
    }
}
