/*
 * Shows a small fixed-size popup, 176 by 36 dp, with two tappable items and a flag view, laid over
 * an anchor view. Tapping either item dismisses the popup and reports the position given to
 * showAt, with index 0 for the first item or 1 for the second. setItemsVisible and
 * showOnlySecondItem change which views show, and that state lasts across later showAt calls.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class LifePopupMenu {

    private TextView           firstItem;
    private TextView           flagItem;
    private TextView           secondItem;

    /**
     * Set by showAt and sent back with each click, so it is the position of the anchor shown last.
     */
    private int             anchorPosition = 0;
    private int                popupHeight;
    private int                popupWidth;
    private PopupWindow        popupWindow;

    public LifePopupMenu(Activity activity, final OnPopupItemClickListener listener) {
        LayoutInflater mInflater = activity.getLayoutInflater();
        View           contentView = mInflater.inflate(R.layout.life_item_popup_menu, null);
        firstItem = contentView.findViewById(R.id.textView1);
        // Both items share this listener. The popup is dismissed before the listener runs, and
        // taps on any other view are ignored.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == firstItem) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(anchorPosition, 0);
                    }
                } else if (v == secondItem) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(anchorPosition, 1);
                    }
                }
            }
        };
        firstItem.setOnClickListener(clickListener);
        flagItem = contentView.findViewById(R.id.textView_flag);
        secondItem = contentView.findViewById(R.id.textView2);
        secondItem.setOnClickListener(clickListener);
        popupWidth = CommonUtils.dpToPx(activity.getApplicationContext(), 176);
        popupHeight = CommonUtils.dpToPx(activity.getApplicationContext(), 36);
        popupWindow = new PopupWindow(contentView, popupWidth, popupHeight);
        // A background drawable, together with the focusable and outside-touchable settings, lets
        // a touch outside the popup or the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Shows or hides the flag view and the second item together, and returns early when the second
     * item already has the wanted state; the first item is never touched here.
     */
    public void setItemsVisible(boolean show){
        if (show) {
            // The early return checks only the second item, so changes made by showOnlySecondItem
            // to the other two views stay in place.
            if (secondItem.getVisibility() == View.VISIBLE) {
                return;
            }
            flagItem.setVisibility(View.VISIBLE);
            secondItem.setVisibility(View.VISIBLE);
        } else {
            if (secondItem.getVisibility() == View.GONE) {
                return;
            }
            flagItem.setVisibility(View.GONE);
            secondItem.setVisibility(View.GONE);
        }
    }


    /**
     * Leaves only the second item visible. Passing false does nothing, so it cannot undo an
     * earlier call with true.
     */
    public void showOnlySecondItem(boolean show) {
        if (show) {
            secondItem.setVisibility(View.VISIBLE);
            flagItem.setVisibility(View.GONE);
            firstItem.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the popup's top-left corner at the anchor's top-left in window coordinates, so the
     * popup covers the anchor rather than sitting beside it.
     */
    public void showAt(View anchor, int anchorPosition) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        this.anchorPosition = anchorPosition;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public interface OnPopupItemClickListener {
        void onItemClick(int anchorPosition, int clickIndex);

    }

}
