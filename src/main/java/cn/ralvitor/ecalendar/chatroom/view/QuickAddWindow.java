/*
 * Shows a small popup with a single add button next to a chat message, and stores that message as
 * a quick reply when the button is tapped. The caller sets the message with setMessage before
 * showAt, which reads the message content for a view event. Tapping the button reports a click,
 * saves the message through AppPreferences and shows a toast. Any tap dismisses the popup.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class QuickAddWindow extends PopupWindow implements View.OnClickListener {

    private FragmentActivity activity;
    private AppPreferences helper;
    private TextView addItemView;
    private IMMessage message;
    private View contentView;
    /**
     * Size of the add button, measured once in setupViews and used by showAt for centering.
     */
    private int contentWidth, contentHeight;

    public QuickAddWindow(Activity activity) {
        super(activity);
        if (activity instanceof Activity) {
            this.activity = (FragmentActivity) activity;
        }
        setupViews();
    }

    private void setupViews() {
        helper = AppPreferences.getInstance(activity);
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_window_layout_quick_potions, null);

        addItemView = contentView.findViewById(R.id.tv_add_item);
        addItemView.setOnClickListener(this);

        // Measuring the whole layout also sizes the add button, and the button's wrap-content size
        // is what showAt centers on the anchor.
        if (contentWidth == 0 || contentHeight == 0) {
            contentView.measure(0, 0);
            contentWidth = addItemView.getMeasuredWidth();
            contentHeight = addItemView.getMeasuredHeight();
        }

        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void showAt(View anchor) {
        if (!CommonUtils.isActivityAlive(activity)) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorContentWidth = anchor.getWidth();
        int anchorContentHeight = anchor.getHeight();

        int offsetX;
        // Centers the button on the anchor: a 300px anchor with a 100px button gives x + 100.
        if (anchorContentWidth - contentWidth > 0) {
            offsetX = location[0] + Math.abs(anchorContentWidth - contentWidth) / 2;
        } else {
            offsetX = location[0] - Math.abs(anchorContentWidth - contentWidth) / 2;
        }

        int offsetY;

        // below the anchor in the top third of the screen, above it otherwise
        if (location[1] < AppConstants.screenHeight * 1 * 1.0f / 3) {
            offsetY = location[1] + anchorContentHeight;
            // The background drawable is chosen by side, with one drawable for below the anchor
            // and another for above.
            addItemView.setBackgroundResource(R.drawable.im_pic_add_down);
        } else {
            offsetY = location[1] - contentHeight;
            addItemView.setBackgroundResource(R.drawable.im_pic_add_up);
        }

        // The message must be set before showAt; its content is sent as the "msg" field of the
        // view event.
        String content = message.getContent();
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("msg", content);
        EventReporter.report("view", -204L, 35, 0, "", JsonUtils.getGson().toJson(stringMap));

        showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);
    }

    @Override
    public void onClick(View v) {
        // Only the add button stores the message; any other click just dismisses.
        if (v == addItemView) {
            addMessage(message);
        }
        dismiss();
    }

    /**
     * Reports a click event carrying the message content, saves the message as a quick reply, then
     * shows a confirmation toast.
     */
    private void addMessage(IMMessage message) {
        String content = message.getContent();

        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("msg", content);
        EventReporter.report("click", -204L, 35, 0, "", JsonUtils.getGson().toJson(stringMap));

        helper.addQuickReply(message);

        CommonUtils.showToast(activity, "添加成功");
    }
}
