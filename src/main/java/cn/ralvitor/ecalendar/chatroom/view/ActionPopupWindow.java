/*
 * Shows a pop-up menu built from a list of string pairs. Each pair becomes a centred white text
 * row showing its second value, and tapping a row reports the pair's first value to the listener
 * and closes the window. The constructor inflates the layout and configures the window once.
 * showActions rebuilds the rows on every call and then hands off to positionPopup, which centres
 * the popup horizontally on the anchor and places it below or above the anchor depending on where
 * the anchor sits on screen.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.StringPair;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.List;

public class ActionPopupWindow extends PopupWindow {
    public static final String CHATROOM_HISTORY_ACTION = "delete_chatroom_history";
    public static final String RECENT_CONTACT_ACTION = "delete_recent_contact_record";

    private View contentView;
    private LinearLayout actionContainer;
    /**
     * Measured size of the content view, cached after the first measurement; 0 means it has not
     * been measured yet.
     */
    private int contentWidth;
    private int contentHeight;
    private Activity anchorActivity;
    private StringSelectListener listener;

    public ActionPopupWindow(Activity anchorActivity, StringSelectListener listener) {
        super(anchorActivity);
        this.anchorActivity = anchorActivity;
        this.listener = listener;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(anchorActivity).inflate(R.layout.popup_window_common_action, null);
        actionContainer = contentView.findViewById(R.id.ll_root_view);
        // A non-null background is what lets a focusable, outside-touchable PopupWindow close on
        // outside touches on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
    }

    public void showActions(View mAnchor, List<StringPair> actions) {
        // Null or empty input leaves the window unshown rather than opening an empty menu.
        if (actions == null || actions.isEmpty()) {
            return;
        }

        // Rows from a previous call are cleared so reusing the same window does not stack old
        // actions under new ones.
        actionContainer.removeAllViews();
        for (StringPair action : actions) {
            TextView tv = new TextView(anchorActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each row has a fixed height of 40dp converted to pixels, while its width fills the
            // container.
            params.height = CommonUtils.dpToPx(anchorActivity, 40.0F);
            tv.setLayoutParams(params);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16f);
            tv.setTextColor(Color.WHITE);
            tv.setText(action.second);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSelected(action.first);
                    }
                    dismiss();
                }
            });

            actionContainer.addView(tv);
        }

        positionPopup(mAnchor);

    }

    private void positionPopup(View mAnchor) {
        if (!CommonUtils.isContextAlive(anchorActivity) || contentView == null) {
            return;
        }

        if (contentWidth == 0 || contentHeight == 0) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            contentWidth = contentView.getMeasuredWidth();
            contentHeight = contentView.getMeasuredHeight();
        }

        int[] r = new int[2];
        mAnchor.getLocationOnScreen(r);

        int width = mAnchor.getWidth();
        int height = mAnchor.getHeight();

        // Centres the popup on the anchor: with an anchor at x=100 and width 200 and content width
        // 120, the difference is 80, so x=140; with content width 300, the difference is -100, so
        // x=50.
        int xPos = width - contentWidth > 0 ? r[0] + Math.abs(width - contentWidth) / 2 : r[0] - Math.abs
                (width - contentWidth) / 2;

        int yPos;

        // In the top third of the screen the popup goes below the anchor, otherwise above it
        if (r[1] < AppConstants.screenHeight * 1 * 1.0f / 3) {
            yPos = r[1] + height;
            contentView.setBackgroundResource(R.drawable.bg_chat_action_pop_reverse);
        } else {
            yPos = r[1] - contentHeight;
            contentView.setBackgroundResource(R.drawable.bg_chat_action_pop);
        }

        // NO_GRAVITY makes xPos and yPos absolute offsets from the screen's top-left, matching the
        // getLocationOnScreen coordinates used above.
        showAtLocation(mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
    }
}
