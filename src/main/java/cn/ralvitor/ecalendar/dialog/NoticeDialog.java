package cn.ralvitor.ecalendar.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Dimension;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class NoticeDialog extends BaseDialog implements View.OnClickListener {
    private Context context;

    private TextView titleView;
    private TextView messageView;
    private TextView subMsgView;
    private Button positiveButton;
    private Button negativeButton;
    private ImageView lineView;
    private LinearLayout buttonLayout;

    /**
     * Null until a button setter runs; onClick then only dismisses.
     */
    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;

    /**
     * Off by default, so a long press falls through to the message view's own handling.
     */
    private boolean copyEnabled = false;
    /**
     * On by default, so any touch that reaches onTouchEvent closes the dialog.
     */
    private boolean touchDismissEnabled = true;
    private DismissListener dismissListener;

    public View getRootView() {
        return rootView;
    }

    private View rootView;

    public void setCopyEnabled(boolean enabled) {
        this.copyEnabled = enabled;
    }

    /**
     * The layout must hold textView1, textView2, button1, button2 and ckb_notice_dialog_set, since
     * these are used right away; sub_msg, iv_line and ll_buttons are only used later by their
     * setters.
     */
    public NoticeDialog(Context context, @LayoutRes int id) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(id, null);
        titleView = rootView.findViewById(R.id.textView1);
        messageView = rootView.findViewById(R.id.textView2);
        subMsgView = rootView.findViewById(R.id.sub_msg);
        positiveButton = rootView.findViewById(R.id.button1);
        negativeButton = rootView.findViewById(R.id.button2);
        lineView = rootView.findViewById(R.id.iv_line);
        buttonLayout = rootView.findViewById(R.id.ll_buttons);
        // Default title and an empty message until the caller sets its own.
        titleView.setText(R.string.notice);
        messageView.setText("");
        messageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns true only after a copy, which consumes the long press; otherwise it
                // returns false so the view's default long-click handling still runs.
                if (copyEnabled) {
                    try {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The message is trimmed before it goes to the clipboard.
                        cmb.setText(messageView.getText().toString().trim());
                        CommonUtils.showToastCompat(context, context.getResources().getString(R.string.copy_succuss));
                        return true;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        // The checkbox in the layout is always hidden by this class.
        rootView.findViewById(R.id.ckb_notice_dialog_set).setVisibility(View.GONE);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Content width is the display width in pixels and height is MATCH_PARENT.
        setContentView(rootView , new ViewGroup.LayoutParams(dm.widthPixels , ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public NoticeDialog(Context c) {
        this(c, R.layout.notice_data_dialog);
    }

    public TextView getMessageView() {
        return this.messageView;
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    public TextView getSubMsgView() {
        return this.subMsgView;
    }

    /**
     * Returned as TextView although the fields are Buttons.
     */
    public TextView getPositiveButton() {
        return this.positiveButton;
    }

    public TextView getNegativeButton() {
        return this.negativeButton;
    }

    public void setTitleText(String title) {
        // A null title is ignored and keeps the current text; an empty string clears it.
        if (title != null) {
            this.titleView.setText(title);
        }
    }

    @Override
    public void setTitle(@StringRes int title) {
        this.titleView.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        this.titleView.setVisibility(visibility);
    }

    public void setTitleColor(@ColorInt int color) {
        this.titleView.setTextColor(color);
    }

    /**
     * The plain float overload of TextView.setTextSize takes scaled pixels.
     */
    public void setTitleSize(@Dimension float size) {
        this.titleView.setTextSize(size);
    }

    public NoticeDialog setTitleRes(@StringRes int titleRes) {
        setTitle(titleRes);
        return this;
    }

    public NoticeDialog setMessage(String message) {
        // A null message is ignored; returns this so calls can be chained.
        if (message != null) {
            this.messageView.setText(message);
        }
        return this;
    }

    public void setMessageColor(@ColorInt int color) {
        this.messageView.setTextColor(color);
    }

    public void setMessageSize(@Dimension float size) {
        this.messageView.setTextSize(size);
    }

    public void centerMessage() {
        this.messageView.setGravity(Gravity.CENTER);
    }

    public void setMessageRes(int message) {
        this.messageView.setText(message);
    }

    public void setMessagePadding(int left, int top, int right, int bottom) {
        this.messageView.setPadding(left, top, right, bottom);
    }

    /**
     * Hides or shows the button row and the divider line together.
     */
    public void setButtonsVisibility(int visibility) {
        this.buttonLayout.setVisibility(visibility);
        this.lineView.setVisibility(visibility);
    }

    /**
     * Text that is null or empty hides the button (null is written as ""); the listener is stored
     * even for a hidden button, and a later call replaces it.
     */
    public NoticeDialog setPositiveButton(String yes, View.OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveButton.setVisibility(TextUtils.isEmpty(yes) ? View.GONE : View.VISIBLE);
        this.positiveButton.setText(yes == null ? "" : yes);
        this.positiveButton.setOnClickListener(this);
        return this;
    }

    /**
     * Same as setPositiveButton, with the text colour set as well.
     */
    public NoticeDialog setPositiveButtonColor(String yes, @ColorInt int color, View.OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveButton.setTextColor(color);
        this.positiveButton.setVisibility(TextUtils.isEmpty(yes) ? View.GONE : View.VISIBLE);
        this.positiveButton.setText(yes == null ? "" : yes);
        this.positiveButton.setOnClickListener(this);
        return this;
    }

    public NoticeDialog setPositiveButtonColorRes(String yes, @ColorRes int colorRes, View.OnClickListener listener) {
        // The colour resource is resolved through the application resources from CommonUtils, not
        // the dialog's context.
        return setPositiveButtonColor(yes, CommonUtils.getAppResources().getColor(colorRes), listener);
    }

    /**
     * Mirrors setPositiveButton for the second button but returns nothing, so it cannot be
     * chained.
     */
    public void setNegativeButton(String no, View.OnClickListener listener) {
        this.negativeListener = listener;
        this.negativeButton.setVisibility(TextUtils.isEmpty(no) ? View.GONE : View.VISIBLE);
        this.negativeButton.setText(no == null ? "" : no);
        this.negativeButton.setOnClickListener(this);
    }

    public void setNegativeButtonColor(String no, @ColorInt int color, View.OnClickListener listener) {
        this.negativeListener = listener;
        this.negativeButton.setTextColor(color);
        this.negativeButton.setVisibility(TextUtils.isEmpty(no) ? View.GONE : View.VISIBLE);
        this.negativeButton.setText(no == null ? "" : no);
        this.negativeButton.setOnClickListener(this);
    }

    public void setNegativeButtonColorRes(String no, @ColorRes int colorRes, View.OnClickListener listener) {
        setNegativeButtonColor(no, CommonUtils.getAppResources().getColor(colorRes), listener);
    }

    public NoticeDialog setPositiveButtonRes(@StringRes int yes, View.OnClickListener listener) {
        // The string resource is resolved with the dialog's context and then takes the text-based
        // path, so an empty string hides the button.
        setPositiveButton(this.context.getResources().getString(yes), listener);
        return this;
    }

    public NoticeDialog setNegativeButtonRes(@StringRes int no, View.OnClickListener listener) {
        setNegativeButton(this.context.getResources().getString(no), listener);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Every click routed here closes the dialog first, even when no listener is set; the
        // listener then runs after dismiss has been called.
        dismiss();
        if (v == this.positiveButton) {
            if (this.positiveListener != null) {
                this.positiveListener.onClick(v);
            }
        } else if (v == this.negativeButton && this.negativeListener != null) {
            this.negativeListener.onClick(v);
        }
    }

    public interface CancelInterceptor {
        boolean shouldIntercept();
    }

    public void setTouchDismissEnabled(boolean enabled) {
        this.touchDismissEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.touchDismissEnabled) {
            dismiss();
            if (this.dismissListener != null) {
                this.dismissListener.onDismiss();
            }

        }
        return super.onTouchEvent(event);
    }

    public interface DismissListener {
        void onDismiss();
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * 设置提示信息的可见性
     */
    public void setMessageVisibility(int visibility) {
        // Guards against a null view, unlike the other setters.
        if (messageView != null) {
            messageView.setVisibility(visibility);
        }
    }

    /**
     * 设置标题对齐方式
     */
    public void setTitleGravity(int gravity) {
        if (titleView != null) {
            titleView.setGravity(gravity);
        }
    }

    /*
     * The forms in which the screens call the members above.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setMessage(@StringRes int message) {
        setMessageRes(message);
    }

    public TextView getContentView() {
        return messageView;
    }

    /**
     * This and getExtraTipView both return the sub-message view.
     */
    public TextView getTipView() {
        return subMsgView;
    }

    public TextView getExtraTipView() {
        return subMsgView;
    }

    public void setTitleVisible(boolean visible) {
        setTitleVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The notice has no icon of its own; the title stands at its head. */
    public void setIconVisibility(int visibility) {
        setTitleVisibility(visibility);
    }

    /** A message-only notice: the message is centred. */
    public void applyStyle() {
        centerMessage();
    }

    public void useCompactStyle() {
        centerMessage();
    }

    public void setSingleButton(boolean single) {
        // True hides the negative button; false shows it whatever its text.
        setCancelButtonVisible(!single);
    }

    public void setCancelButtonVisible(boolean visible) {
        // Changes only visibility, leaving the text and listener as they were.
        negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public NoticeDialog setPositiveButton(String yes, @ColorInt int color, View.OnClickListener listener) {
        return setPositiveButtonColor(yes, color, listener);
    }

    public NoticeDialog setPositiveButton(@StringRes int yes, View.OnClickListener listener) {
        return setPositiveButtonRes(yes, listener);
    }

    public NoticeDialog setPositiveButtonWithColor(String yes, @ColorRes int colorRes, View.OnClickListener listener) {
        return setPositiveButtonColorRes(yes, colorRes, listener);
    }

    public void setNegativeButton(String no, @ColorInt int color, View.OnClickListener listener) {
        setNegativeButtonColor(no, color, listener);
    }

    public void setNegativeButton(@StringRes int no, View.OnClickListener listener) {
        setNegativeButtonRes(no, listener);
    }
}
