/*
 * Provides a footer-style loading indicator that inflates a layout into itself and runs the frame
 * animation found on its image while the inner panel is visible. setLoadingVisible drives both the
 * inner panel's visibility and the animation. Attach and detach restart or stop the animation.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.story.R;

public class LoadingViewBottom extends LinearLayout {

    private ImageView loadingImageView;
    private TextView tipTextView;
    /**
     * The inner dialog_view, not the inflated root that init adds to this layout; visibility and
     * background calls act on it.
     */
    private LinearLayout dialogView;
    /**
     * Cached from the image's drawable on the first start or stop; stays null if that drawable is
     * not an AnimationDrawable, and then no animation runs.
     */
    private AnimationDrawable loadingAnimation;

    public LoadingViewBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoadingViewBottom(Context context) {
        super(context, null);
        init(context, null);
    }

    public View getControlVisiableVG() {
        // Looks up rl_main inside the inner panel on each call.
        return dialogView.findViewById(R.id.rl_main);
    }

    public void setLoadingVisible(int vis){
        dialogView.setVisibility(vis);
        // Any value other than VISIBLE, including INVISIBLE and GONE, stops the animation.
        if(vis == View.VISIBLE){
            startAnimation();
        }else{
            stopAnimation();
        }
    }

    public void setBackground(int id) {
        dialogView.setBackgroundResource(id);
    }

    public void setText(String str) {
        tipTextView.setText(str);
    }

    public void setTextColor(int color) {
        tipTextView.setTextColor(color);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The local shadows the field: the whole inflated root is added to this view, while the
        // field keeps the inner dialog_view.
        View dialogView = inflater.inflate(R.layout.loading_bottom_progress,
                null);
        this.dialogView = dialogView.findViewById(R.id.dialog_view);
        tipTextView = dialogView.findViewById(R.id.tipTextView);
        loadingImageView = dialogView.findViewById(R.id.iv_loading);

        addView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void startAnimation() {
        if (loadingAnimation == null) {
            Drawable anim = loadingImageView.getDrawable();
            if (anim instanceof AnimationDrawable) {
                loadingAnimation = (AnimationDrawable) anim;
            }
        }
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    private void stopAnimation() {
        if (loadingAnimation == null) {
            Drawable anim = loadingImageView.getDrawable();
            if (anim instanceof AnimationDrawable) {
                loadingAnimation = (AnimationDrawable) anim;
            }
        }
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checks this view's own visibility, not the inner panel's, which setLoadingVisible sets.
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

}
