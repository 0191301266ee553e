/*
 * Measures the soft keyboard height by keeping an invisible popup window open over an activity.
 * The popup is zero pixels wide, full height and set to resize for the input method, so its
 * visible display frame shrinks when the keyboard opens. On each global layout pass of the popup
 * view, calculateKeyboardHeight reports the new height and current orientation to the registered
 * listener. Call showPopup once the activity's content view is attached, and call closePopup to
 * stop callbacks and dismiss the popup.
 */
package cn.ralvitor.ecalendar.utils.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import cn.ralvitor.ecalendar.manager.ScreenUtils;
import cn.ralvitor.ecalendar.utils.notch.DisplayCutoutUtil;
import cn.lannenia.story.R;

/**
 * 键盘回调
 */
public class KeyboardHeightProvider extends PopupWindow {
    private static final String TAG = "sample_KeyboardHeightProvider";

    private Activity activity;
    private View popupView;
    private View parentView;

    private int portraitKeyboardHeight;
    private int landscapeKeyboardHeight;

    private KeyboardHeightListener listener;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflator.inflate(R.layout.popupwindow, null, false);
        setContentView(popupView);


        // Resizing for the input method is what makes the popup's visible frame shrink above the
        // keyboard, and the height calculation relies on that frame.
        setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        parentView = activity.findViewById(android.R.id.content);

        // With zero width the popup covers none of the activity, while MATCH_PARENT height lets it
        // span the area the keyboard overlaps.
        setWidth(0);
        setHeight(LayoutParams.MATCH_PARENT);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (popupView != null) {
                            calculateKeyboardHeight();
                        }
                    }
                });
    }

    /**
     * Show the provider popup window.
     * 打开popupwindow
     */
    public void showPopup() {
        // Showing needs a window token, so a call made before the content view is attached does
        // nothing and must be repeated later.
        if (!isShowing() && parentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Close the provider popup window.
     * 关闭popupwindow,并移除监听
     */
    public void closePopup() {
        // The listener is cleared first, so any layout pass triggered during dismissal reports
        // nothing.
        listener = null;
        dismiss();
    }

    /**
     * Set the keyboard height listener to get notification for the keyboard
     * height.
     */
    public void setKeyboardHeightListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    /**
     * The keyboard height is the decor view height minus the bottom of the visible
     * display frame (and minus the notch offset on notched windows).
     * 用decorView高度减去键盘之上可视区域的底部,即是键盘的高度
     */
    private void calculateKeyboardHeight() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        int orientation = getScreenOrientation();
        // Example: a decor height of 2340, a notch offset of 80 and a visible frame bottom of 1400
        // give 2340 - 80 - 1400 = 860. When the frame bottom equals the decor height minus the
        // offset, the result is 0.
        int keyboardHeight = activity.getWindow().getDecorView().getHeight() - (DisplayCutoutUtil.isWindowNotched(activity, activity.getWindow()) ? ScreenUtils.getNotchOffset(activity) : 0) - rect.bottom;
        // Zero is reported without touching the stored per-orientation fields, so each keeps the
        // last nonzero height seen in its orientation.
        if (keyboardHeight == 0) {
            notifyKeyboardHeightChanged(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitKeyboardHeight = keyboardHeight;
            notifyKeyboardHeightChanged(portraitKeyboardHeight, orientation);
        } else {
            landscapeKeyboardHeight = keyboardHeight;
            notifyKeyboardHeightChanged(landscapeKeyboardHeight, orientation);
        }
    }

    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void notifyKeyboardHeightChanged(int height, int orientation) {
        if (listener != null) {
            listener.onKeyboardHeightChanged(height, orientation);
        }
    }
}
