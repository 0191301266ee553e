/*
 * Builds an account-merge prompt with a title, a message, two themed pill buttons and four tip
 * labels, all taken from one inflated layout. Callers set the texts and listeners through the
 * setters before showing it. Both buttons route through the dialog's own onClick, which runs the
 * matching listener and then always dismisses, so a button with no listener still closes the
 * dialog.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * Button listeners are kept in fields rather than set on the buttons directly, so the dialog can
 * dismiss itself after each one runs.
 */
public class AccountMergeDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;
    private LinearLayout rootLayout;
    private Context context;

    /**
     * Returns the default view of this dialog
     *
     * @return the default view of this dialog
     */
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Inflates without a parent, so the root has no layout params until the full-width params are
     * set below.
     */
    public AccountMergeDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_account_merge, null);
        titleView = rootLayout.findViewById(R.id.text_title);
        messageView = rootLayout.findViewById(R.id.text_msg);
        positiveButton = rootLayout.findViewById(R.id.btn_merge);
        negativeButton = rootLayout.findViewById(R.id.btn_retry);

        // The positive button is drawn with the theme color for its text and an accent-colored 1dp
        // stroke; the 19dp radius gives rounded ends.
        positiveButton.setTextColor(AppConstants.THEME_COLOR);
        CommonUtils.setStrokedBackground(positiveButton,
                CommonUtils.dpToPx(context, 1f),
                AppConstants.THEME_ACCENT_COLOR,
                AppConstants.THEME_ACCENT_COLOR,
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.color_dedede),
                CommonUtils.dpToPx(context, 19f));

        negativeButton.setTextColor(context.getResources().getColor(R.color.white));

        CommonUtils.setStrokedBackground(negativeButton,
                CommonUtils.dpToPx(context, 1f),
                AppConstants.THEME_ACCENT_COLOR,
                AppConstants.THEME_COLOR,
                AppConstants.THEME_ACCENT_COLOR,
                AppConstants.THEME_COLOR,
                CommonUtils.dpToPx(context, 19f));

        // The root is given the full screen width in pixels and wraps its height, so the dialog
        // spans the display width.
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);

        // All four tip labels get the same 1dp and 7.5dp background settings.
        TextView mTvMergeTips = rootLayout.findViewById(R.id.text_merge_tips);
        CommonUtils.setTipsBackground(mTvMergeTips, CommonUtils.dpToPx(context, 1), CommonUtils.dpToPx(context, 7.5f));

        TextView mTvLostTips = rootLayout.findViewById(R.id.text_lost_tips);
        CommonUtils.setTipsBackground(mTvLostTips, CommonUtils.dpToPx(context, 1), CommonUtils.dpToPx(context, 7.5f));

        TextView mTvLostTips1 = rootLayout.findViewById(R.id.text_lost_tips_1);
        CommonUtils.setTipsBackground(mTvLostTips1, CommonUtils.dpToPx(context, 1), CommonUtils.dpToPx(context, 7.5f));

        TextView mTvLostTips2 = rootLayout.findViewById(R.id.text_lost_tips_2);
        CommonUtils.setTipsBackground(mTvLostTips2, CommonUtils.dpToPx(context, 1), CommonUtils.dpToPx(context, 7.5f));

        // Content is set last, after every child view is styled.
        this.setContentView(rootLayout);
    }

    /**
     * Sets the title text displayed in the title area.
     *
     * @param title
     */
    public void setTitleText(String title) {
        // A null title leaves the layout's existing text in place instead of clearing it.
        if (title != null) {
            titleView.setText(title);
        }
    }

    public void setMessageText(String message) {
        if (message != null) {
            messageView.setText(message);
        }
    }

    /**
     * A null text becomes an empty label; calling this again replaces both the label and the
     * stored listener.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveListener = listener;
        positiveButton.setText(text == null ? "" : text);
        positiveButton.setOnClickListener(this);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeListener = listener;
        negativeButton.setText(text == null ? "" : text);
        negativeButton.setOnClickListener(this);
    }

    /**
     * Resolves the string resource and then goes through the String overload, so the same listener
     * wiring applies.
     */
    public void setPositiveButton(int resId, View.OnClickListener listener) {
        setPositiveButton(context.getResources().getString(resId), listener);
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        setNegativeButton(context.getResources().getString(resId), listener);
    }

    @Override
    public void onClick(View v) {

        // Buttons are matched by reference against the stored views, so only the two buttons wired
        // in the setters reach either listener.
        if (v == positiveButton) {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
        } else if (v == negativeButton) {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
        }
        // Runs after the listener, so the listener sees the dialog still showing; any other view
        // passed in only dismisses.
        dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
