/*
 * Base for the app's dialogs. Subclasses give a layout id and set up views, while this class
 * inflates the layout, sizes and places the window, and checks the host Activity before showing or
 * dismissing. Callers set the width ratio, gravity, cancel flags and animation through the
 * setters, call init to inflate and run the hooks, then call show. Window settings are applied in
 * onStart, so any setter called before show takes effect for that showing.
 */
package cn.ralvitor.ecalendar.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public abstract class BaseDialog extends Dialog {

    public Activity activity;
    public AppPreferences prefs;
    private ViewGroup contentView;
    private LayoutInflater inflater;
    private boolean cancelable = false;
    private boolean canceledOnTouchOutside = false;
    private int gravity = Gravity.CENTER;
    private float widthRatio = 0.8f;
    private int windowAnimation;

    public BaseDialog(@NonNull Activity context) {
        super(context, R.style.no_background_dialog);
        activity = context;
        windowAnimation = R.style.dialogWindowAnim;
        prefs = AppPreferences.getInstance(activity);
    }

    /**
     * Must run before findView, because contentView stays null until inflateContent has run.
     * onPostShow is called here inside init, not when the window appears.
     */
    public void init() {
        inflateContent();
        initViews();
        onPostInit();
        onPostShow();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * 所有默认配置完成后回调
     */
    public void onPostInit() {
    }

    /**
     * 在 onPostInit 之后回调
     */
    public void onPostShow() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyWindowParams();
    }

    private void applyWindowParams() {
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(windowAnimation);
        // A ColorDrawable with no color is transparent, so only the inflated layout is visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(gravity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialogWindow.setDimAmount(0.6f);
        }
        // For example, a screenWidth of 1080 with the default ratio of 0.8 gives 864 px. The
        // height wraps the content.
        lp.width = (int) (AppConstants.screenWidth * widthRatio);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // Both flags default to false, so the back key and outside touches do not close the dialog
        // unless the setters enable them.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    private void inflateContent() {
        inflater = LayoutInflater.from(activity);
        // With a null root, the layout's own root layout parameters have no parent to apply them,
        // so the window parameters set in onStart decide the size.
        contentView = (ViewGroup) inflater.inflate(getLayoutId(), null);
        setContentView(contentView);
    }

    public void setWidthRatio(float ratio) {
        widthRatio = ratio;
    }

    public void setGravity(int g) {
        gravity = g;
    }

    public void setBackCancelable(boolean b) {
        cancelable = b;
    }

    public void setTouchOutsideCancelable(boolean b) {
        canceledOnTouchOutside = b;
    }

    public void setWindowAnimation(int animRes) {
        windowAnimation = animRes;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
     * the caller.
     */
    public <T extends View> T findView(int id) {
        return (T) contentView.findViewById(id);
    }

    @Override
    public void dismiss() {
        // Does nothing unless the dialog is showing and the Activity is still alive.
        if (isShowing() && CommonUtils.isContextAlive(activity)) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        // Showing again dismisses first, so the window is re-shown and onStart applies the current
        // parameters anew.
        if (isShowing()) {
            dismiss();
        }
        super.show();
    }
}
