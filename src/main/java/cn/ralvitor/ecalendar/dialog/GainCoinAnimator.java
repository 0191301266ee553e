/*
 * Plays a short floating "+N coins" badge above an anchor view inside a container the caller
 * supplies. setCoinCount sets the text. playAnimation checks the anchor, the activity and the
 * animating flag. It then moves the container horizontally over the anchor and runs a rise, a hold
 * and a fall in sequence. The animating flag, set on start and cleared on end, blocks a second
 * playAnimation call while one is running.
 */
package cn.ralvitor.ecalendar.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * 获得金币的动画弹出层
 */
public class GainCoinAnimator {

    private TextView coinText;
    private Activity activity;
    /**
     * The distance the badge rises, 10dp converted to pixels in the constructor.
     */
    private int offsetPx = 0;
    private boolean animating = false;
    private ViewGroup gainView;
    private ViewGroup container;

    public GainCoinAnimator(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.offsetPx = CommonUtils.dpToPx(activity, 10.0F);
        this.container = container;
        coinText = container.findViewById(R.id.tv_coin);
        gainView = container.findViewById(R.id.vg_gain_coin);
    }

    public void setCoinCount(int gainCoin) {
        coinText.setText("+" + gainCoin);
    }

    /**
     * Returns without animating for a null or non-visible anchor, an activity that is no longer
     * alive, or an animation already in progress, and logs each case.
     */
    public void playAnimation(View anchor) {
        if (anchor == null) {
            MLog.e("anchor==null");
            return;
        }

        if (anchor.getVisibility() != View.VISIBLE) {
            MLog.e("anchor 不可见");
            return;
        }

        if (!CommonUtils.isContextAlive(activity)) {
            MLog.e("mActivity.isFinishing()");
            return;
        }

        if (animating) {
            MLog.e("上个动画还在进行");
            return;
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // 重设
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Centres the container on the anchor. For example, an anchor at x=100 with width 60 and a
        // badge width of 80 gives 100 + 30 - 40 = 90.
        params.leftMargin = location[0] + anchor.getWidth() / 2 - activity.getResources().getDimensionPixelSize(R.dimen
                .gain_coin_width)
                / 2;
        container.setLayoutParams(params);

        // The starting Y places the badge at the bottom of its container, which is the container
        // height minus the badge height.
        float initYOffset = activity.getResources().getDimensionPixelSize(R.dimen.gain_coin_container_height) -
                activity.getResources().getDimensionPixelSize(R.dimen.gain_coin_height);

        // 逐渐放大 上升   透明度

        ObjectAnimator scaleUpAnim = ObjectAnimator.ofFloat(gainView, "scaleX", 0.2f, 1.0f);
        ObjectAnimator alphUpAnim = ObjectAnimator.ofFloat(gainView, "alpha", 0f, 1.0f);
        // The rise animates the absolute Y from the bottom offset to offsetPx above it, while
        // scaleX grows from 0.2 to 1 and alpha from 0 to 1.
        ObjectAnimator upAnim = ObjectAnimator.ofFloat(gainView, "Y", initYOffset, initYOffset - offsetPx);

        AnimatorSet upAnimatorSet = new AnimatorSet();
        upAnimatorSet.playTogether(upAnim,alphUpAnim,scaleUpAnim);
        upAnimatorSet.setDuration(300);

        // 延迟
        ValueAnimator delayAnim = ValueAnimator.ofInt(0, 100);
        delayAnim.setDuration(1200);

        // 逐渐缩小 下沉 透明度

        ObjectAnimator scaleDownAnim = ObjectAnimator.ofFloat(gainView, "scaleX", 1.0f, 0.2f);
        ObjectAnimator alphaDownAnim = ObjectAnimator.ofFloat(gainView, "alpha", 1.0f, 0f);
        ObjectAnimator downAnim = ObjectAnimator.ofFloat(gainView, "Y", initYOffset - offsetPx, initYOffset);

        AnimatorSet downAnimatorSet = new AnimatorSet();
        downAnimatorSet.playTogether(scaleDownAnim, alphaDownAnim, downAnim);
        downAnimatorSet.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(upAnimatorSet, delayAnim, downAnimatorSet);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The container is made visible only when the sequence actually starts.
                container.setVisibility(View.VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();


    }
}
