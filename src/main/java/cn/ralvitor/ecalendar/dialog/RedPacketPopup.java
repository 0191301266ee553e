/*
 * Shows a popup below an anchor view, centred horizontally on it. showWithBackground changes only
 * the background, while showWithText sets the notice text and a fixed background. Both return
 * early once the activity is no longer alive, and both place the popup through showAtAnchor, which
 * measures the content once and caches its size.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class RedPacketPopup extends PopupWindow {
    private TextView noticeView;
    private View contentView;
    private Activity activity;
    private int width;
    private int height;

    public RedPacketPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_chat_room_redp, null);
        noticeView = contentView.findViewById(R.id.tv_notice);
        // A background drawable is set together with focusable and outside-touchable, so touches
        // outside close the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
    }

    public void showWithBackground(View view, @DrawableRes int background, int offset) {
        if (!CommonUtils.isContextAlive(activity) || contentView == null) return;
        contentView.setBackgroundResource(background);
        showAtAnchor(view, offset);
    }

    /**
     * 需要设置具体的文字
     */
    public void showWithText(View view, String text, int offset) {
        if (!CommonUtils.isContextAlive(activity) || contentView == null) return;
        // A null text skips showing entirely.
        if (text == null) return;
        noticeView.setText(text);
        contentView.setBackgroundResource(R.drawable.bg_chat_action_pop_reverse);
        showAtAnchor(view, offset);
    }

    private void showAtAnchor(View view, int offset) {
        // Measured only on the first show with unspecified specs; later calls reuse that size even
        // if the text has changed.
        if (width == 0 || height == 0) {
            contentView.measure(0, 0);
            width = contentView.getMeasuredWidth();
            height = contentView.getMeasuredHeight();
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int widthView = view.getWidth();
        int heightView = view.getHeight();

        // Centres the popup on the anchor: a 300-wide anchor with a 200-wide popup gives x + 50,
        // and a 200-wide anchor with a 300-wide popup gives x - 50; both equal x + (widthView -
        // width) / 2.
        int arrowMargin = widthView - this.width;
        int startX = location[0];// 与锚点中心对齐
        if (arrowMargin > 0) {
            startX += Math.abs(widthView - width) / 2;
        } else {// 向左偏移
            startX -= Math.abs(widthView - width) / 2;
        }
        // The top edge sits at the anchor's bottom plus offset, converted from dp to pixels.
        showAtLocation(view, Gravity.NO_GRAVITY, startX,
                location[1] + heightView + CommonUtils.dpToPx(ApplicationManager.appContext, offset));
    }
}
