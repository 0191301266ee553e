/*
 * Shows one of three states over content: a loading panel with a frame animation, an empty or
 * error panel, or nothing. init inflates the layout and reads the XML attributes. It also wires
 * the empty panel so a tap can switch back to loading and ask OnReloadListener to reload.
 * showLoading, showEmpty, showError and hideLoading each toggle the two panels and this view's
 * visibility and start or stop the animation, and the loading and hide paths also call the
 * ActionCallback's onDestroy. The animation is restarted when the view is attached again, while
 * visible, after a detach.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannenia.story.R;

public class LoadingView extends LinearLayout {

    private ImageView loadingImageView;
    TextView tipTextView;
    RelativeLayout emptyLayout;
    private ImageView emptyImageView;
    RelativeLayout mainLayout;
    TextView emptyTextView;
    TextView errorExtraTextView;
    /**
     * Empty values here make showEmpty and showError fall back to string resources.
     */
    private String emptyText = "";
    private String errorText = "";
    private String errorExtraText = "";
    private OnReloadListener clickListener;
    /**
     * Whether tapping the empty or error panel first switches back to the loading state; set from
     * XML attribute index 1.
     */
    private boolean restoreLoadingOnClick = true;

    /**
     * Its onDestroy is called whenever showLoading or hideLoading runs.
     */
    @Nullable
    private ActionCallback emptyViewListener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public void setClicklistener(OnReloadListener listener) {
        clickListener = listener;
    }

    public void setBackground(int id) {
        // Applies to the loading panel, not to this view or the empty panel.
        mainLayout.setBackgroundResource(id);
    }

    public void setText(String str) {
        tipTextView.setText(str);
    }

    public void setText(int resId) {
        tipTextView.setText(resId);
    }

    public void setTextColor(int color) {
        tipTextView.setTextColor(color);
    }

    public void setErrorExtraText(String text) {
        // Read only when showError runs, so set it before calling that.
        errorExtraText = text;
    }

    private void init(Context context,AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, then added below with MATCH_PARENT params so it fills this
        // view.
        View dialogView = inflater.inflate(R.layout.simple_progress_dialog, null);
        emptyImageView = dialogView.findViewById(R.id.iv_empty);
        emptyLayout = dialogView.findViewById(R.id.rl_empty);
        emptyLayout.setVisibility(GONE);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a reload listener a tap does nothing, not even the switch to loading.
                if (clickListener != null) {
                    if (restoreLoadingOnClick) {
                        showLoading();
                    }
                    clickListener.onReload();
                }
            }
        });
        loadingImageView = dialogView.findViewById(R.id.iv_loading);
        emptyTextView = dialogView.findViewById(R.id.tv_empty);
        errorExtraTextView = dialogView.findViewById(R.id.tv_error_extra);
        mainLayout = dialogView.findViewById(R.id.rl_main);
        tipTextView = dialogView.findViewById(R.id.tipTextView);
        if (null != attrs) {
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.LoadingView);
            // Index 2 gives the tip text, index 0 whether to start the animation now (default
            // true), and index 1 the tap behaviour (default true); with no attrs none of this runs
            // and the animation stays off.
            tipTextView.setText(mTypedArray.getString(2));
            boolean shouldShow = mTypedArray.getBoolean(0, true);
            restoreLoadingOnClick = mTypedArray.getBoolean(1, true);
            if (shouldShow) {
                startLoadingAnimation();
            }
            mTypedArray.recycle();
        }
        addView(dialogView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void startLoadingAnimation() {
        // The drawable is set again on each start because stopLoadingAnimation clears the image to
        // resource 0.
        loadingImageView.setImageResource(R.drawable.loading_page);
        Drawable anim = loadingImageView.getDrawable();
        if (anim instanceof AnimationDrawable) {
            AnimationDrawable frameAnim = (AnimationDrawable) anim;
            frameAnim.start();
        }
    }

    private void stopLoadingAnimation() {
        Drawable anim = loadingImageView.getDrawable();
        if (anim instanceof AnimationDrawable) {
            AnimationDrawable frameAnim = (AnimationDrawable) anim;
            frameAnim.stop();
        }
        loadingImageView.setImageResource(0);
    }

    public void showError() {
        errorExtraTextView.setVisibility(VISIBLE);
        // Falls back to the load_failed string when no error text was set or it was set empty.
        String text = TextUtils.isEmpty(errorText) ? getContext()
                .getResources().getString(R.string.load_failed) : errorText;
        emptyTextView.setText(text);
        // A null extra text leaves whatever the extra line showed before.
        if (errorExtraText != null) {
            errorExtraTextView.setText(errorExtraText);
        }
        emptyLayout.setVisibility(VISIBLE);
        mainLayout.setVisibility(GONE);
        setVisibility(VISIBLE);
        stopLoadingAnimation();
    }

    public void showEmpty() {
        // Hides the extra line that showError shows, so the empty state carries only the main
        // text.
        errorExtraTextView.setVisibility(GONE);
        emptyLayout.setVisibility(VISIBLE);
        String text = TextUtils.isEmpty(emptyText) ? getContext().getResources().getString(R.string.noData) : emptyText;
        emptyTextView.setText(text);
        mainLayout.setVisibility(GONE);
        setVisibility(VISIBLE);
        stopLoadingAnimation();
    }

    /**
     * Also runs from the empty-panel tap, before onReload.
     */
    public void showLoading() {
        emptyLayout.setVisibility(GONE);
        mainLayout.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        startLoadingAnimation();
        if (emptyViewListener != null) {
            emptyViewListener.onDestroy();
        }
    }

    public void setIvEmptyResource(int resouceId) {
        emptyImageView.setImageResource(resouceId);
    }

    /**
     * Checks only this view's own visibility, which is VISIBLE in the loading, empty and error
     * states alike.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Switches back to the loading panel layout before hiding, so the empty panel is not left
     * selected; the animation stops and its image is cleared.
     */
    public void hideLoading() {
        emptyLayout.setVisibility(GONE);
        mainLayout.setVisibility(VISIBLE);
        setVisibility(GONE);
        stopLoadingAnimation();
        if (emptyViewListener != null) {
            emptyViewListener.onDestroy();
        }
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    public void setTextGravity(int textGravity) {
        emptyTextView.setGravity(textGravity);
    }

    public void setErrorText(String text) {
        this.errorText = text;
    }

    public void setTipTextViewVisible(boolean visible) {
        if (null != tipTextView) {
            tipTextView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Deprecated
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    @Deprecated
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Set on detach, so the animation restarts only on a re-attach and not on the first attach,
     * where init already handled it.
     */
    private boolean pendingReattach = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingReattach && getVisibility() == VISIBLE) {
            startLoadingAnimation();
        }
        pendingReattach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pendingReattach = true;
    }

    /**
     * Returns the empty/error panel, the same view that carries the reload click.
     */
    public View getEmptyView() {
        return emptyLayout;
    }

    public void setEmptyView(@Nullable ActionCallback listener) {
        emptyViewListener = listener;
    }

    public interface OnReloadListener {
        void onReload();
    }
    
}
