/*
 * Shows a 212 by 44 dp popup above a sub comment, offering like, report and delete actions.
 * bindComment fills the like label from the comment's praise state and hides delete unless the
 * comment's own flag is 1. showAt then places the popup above the anchor but keeps it below a top
 * edge. A tap dismisses the popup and passes 0, 1 or 2 to the listener set by setListener; with no
 * listener a tap only dismisses.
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

import cn.ralvitor.ecalendar.bean.CommentBean;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class SubCommentPopupMenu implements OnClickListener {
    private Activity                  activity;
    private PopupWindow               popupWindow;

    private TextView                  zanItem;
    private TextView                  reportItem;
    private TextView                  line;
    private TextView                  deleteItem;
    private OnSubCommentActionListener listener;
    /**
     * Kept so showAt can lift the popup by its own height above the anchor.
     */
    private int                       popupHeight;

    public SubCommentPopupMenu(Activity activity) {
        this.activity = activity;
        createPopup();
    }

    private void createPopup() {
        View v = LayoutInflater.from(activity).inflate(R.layout.life_sub_comment_popup_menu, null);
        zanItem = v.findViewById(R.id.tv_zan);
        zanItem.setOnClickListener(this);
        reportItem = v.findViewById(R.id.tv_report);
        reportItem.setOnClickListener(this);
        line = v.findViewById(R.id.tv_line2);
        deleteItem = v.findViewById(R.id.tv_delete);
        deleteItem.setOnClickListener(this);

        int popupWidth = CommonUtils.dpToPx(activity.getApplicationContext(), 212);
        popupHeight = CommonUtils.dpToPx(activity.getApplicationContext(), 44);
        popupWindow = new PopupWindow(v, popupWidth, popupHeight);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
    }

    /**
     * Examples: a comment not yet praised with 0 praises shows the bare like text, one with 5
     * shows like(5), and a praised comment with 5 shows cancel, like and (5). A praised comment
     * always shows the count, even 0. A null comment leaves the previous binding in place.
     */
    public void bindComment(CommentBean comment) {
        if (comment != null) {
            if (comment.hasPraised == 0) {
                if (comment.praiseNum == 0) {
                    zanItem.setText(R.string.zan);
                } else {
                    zanItem.setText(activity.getString(R.string.zan) + "(" + comment.praiseNum + ")");
                }
            } else {
                zanItem.setText(
                        activity.getString(R.string.btn_cancel) + activity.getString(R.string.zan) + "("
                                + comment.praiseNum + ")");
            }
            if (comment.own == 1) {
                line.setVisibility(View.VISIBLE);
                deleteItem.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
                deleteItem.setVisibility(View.GONE);
            }
        }
    }

    public void showAt(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // x moves right by a sixth of the anchor's width, so an anchor 600 px wide gives 100 px. y
        // is then raised by the popup's height so the popup sits above the anchor.
        location[0] = anchor.getWidth() == 0 ? location[0] : location[0] + anchor.getWidth() / 6;
        location[1] -= popupHeight;
        int edge = CommonUtils.dpToPx(activity, 46) + CommonUtils.getStatusBarHeight(activity);
        // Moves down 10 dp at a time until y reaches the edge, which is 46 dp plus the status bar,
        // so the result may pass the edge by less than 10 dp. For example, with an edge of 70 px
        // and steps of 10 px, a y of -20 ends at 70.
        while (location[1] < edge) {
            location[1] += CommonUtils.dpToPx(activity, 10);
        }
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_zan:
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onAction(0);
                }
                break;
            case R.id.tv_report:
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onAction(1);
                }
                break;
            case R.id.tv_delete:
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onAction(2);
                }
                break;
        }
    }

    public void setListener(OnSubCommentActionListener listener) {
        this.listener = listener;
    }

    public interface OnSubCommentActionListener {
        void onAction(int what);
    }

}
