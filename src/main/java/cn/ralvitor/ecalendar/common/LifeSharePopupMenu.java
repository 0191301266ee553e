/*
 * Shows a 122 by 130 dp popup just below an anchor, with share, delete and report items separated
 * by two line images. Each tap dismisses the popup and passes the position from showAt with 0 for
 * share, 1 for delete or 2 for report. setItemsVisible switches between delete and report, and
 * showDeleteOnly hides everything but delete; the chosen state lasts across later showAt calls.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class LifeSharePopupMenu {

    private TextView shareItem;
    private int position = 0;
    private int popupHeight;
    private int popupWidth;
    private PopupWindow popupWindow;
    private Activity activity;
    private OnShareMenuClickListener listener;

    public LifeSharePopupMenu(Activity activity, OnShareMenuClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        LayoutInflater mInflater = activity.getLayoutInflater();
        View           contentView = mInflater.inflate(R.layout.life_item_popup_menu2, null);
        shareItem = contentView.findViewById(R.id.tv_fenxiang);
        // clickListener is set by a field initializer, which runs before the constructor body, so
        // it is already non-null here.
        shareItem.setOnClickListener(clickListener);
        deleteItem = contentView.findViewById(R.id.tv_delete);
        deleteItem.setOnClickListener(clickListener);
        reportItem = contentView.findViewById(R.id.tv_report);
        reportItem.setOnClickListener(clickListener);
        line1 = contentView.findViewById(R.id.imageView_line1);
        line2 = contentView.findViewById(R.id.imageView_line2);
        popupWidth = CommonUtils.dpToPx(activity.getApplicationContext(), 122);
        popupHeight = CommonUtils.dpToPx(activity.getApplicationContext(), 130);
        popupWindow = new PopupWindow(contentView, popupWidth, popupHeight);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * true shows delete with line1 and hides report with line2, and false does the reverse; the
     * share item is left as it is.
     */
    public void setItemsVisible(boolean show) {
        if (show) {
            line1.setVisibility(View.VISIBLE);
            deleteItem.setVisibility(View.VISIBLE);
            line2.setVisibility(View.GONE);
            reportItem.setVisibility(View.GONE);
        } else {
            line1.setVisibility(View.GONE);
            deleteItem.setVisibility(View.GONE);
            line2.setVisibility(View.VISIBLE);
            reportItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Declared below the constructor but assigned in it, which works because all field
     * declarations are handled before the constructor body runs.
     */
    private TextView deleteItem;
    private TextView reportItem;
    private ImageView line1;
    private ImageView line2;

    /**
     * Passing false does nothing. After a call with true, setItemsVisible can bring back report or
     * delete with their lines but never the share item.
     */
    public void showDeleteOnly(boolean show) {
        if (show) {
            deleteItem.setVisibility(View.VISIBLE);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            reportItem.setVisibility(View.GONE);
            shareItem.setVisibility(View.GONE);
        }
    }

    /**
     * Uses screen coordinates and adds the anchor's height, so the popup's left edge lines up with
     * the anchor and its top sits at the anchor's bottom.
     */
    public void showAt(View anchor, int position) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] + anchor.getHeight();
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        this.position = position;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == reportItem) {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(position, 2);
                }
            } else if (v == deleteItem) {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(position, 1);
                }
            } else if (v == shareItem) {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(position, 0);
                }
            }
        }
    };

    public interface OnShareMenuClickListener {

        void onItemClick(int position, int what);

    }
}
