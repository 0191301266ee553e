/*
 * Shows a spinning loading indicator inside a linear layout. Construction inflates a child layout
 * and prepares an endless rotation. The visibility override ties the spin to whether the view is
 * shown: making it visible starts the rotation on the image, and any other visibility clears it.
 * Callers therefore drive the animation only through setVisibility.
 */
package cn.ralvitor.ecalendar.tools.life.message.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lannenia.story.R;

public class HeadLoadingView extends LinearLayout {
    private LinearLayout rootLayout;
    private ImageView loadingImage;
    private RotateAnimation rotateAnimation;

    public HeadLoadingView(Context context) {
        super(context);
        init();
    }

    public HeadLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout is inflated with a null parent, so its own root layout params are not
        // applied; it is added below with match-parent params instead.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_head_loading, null);
        this.rootLayout = inflate.findViewById(R.id.ll_root);
        this.loadingImage = inflate.findViewById(R.id.iv_loading);
        // The image turns one full circle around its own centre (pivot at half width and half
        // height), one second per turn, restarting forever.
        this.rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.rotateAnimation.setDuration(1000);
        this.rotateAnimation.setRepeatMode(Animation.RESTART);
        this.rotateAnimation.setRepeatCount(Animation.INFINITE);
        addView(inflate, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The inner root copies the outer visibility, so the inflated content hides together with
        // this view.
        this.rootLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            this.loadingImage.startAnimation(this.rotateAnimation);
        } else {
            this.loadingImage.clearAnimation();
        }
    }
}
