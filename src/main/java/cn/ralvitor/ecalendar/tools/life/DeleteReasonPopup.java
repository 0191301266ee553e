/*
 * Shows a popup next to an anchor view where the user picks reasons for removing an item, then
 * passes the choices to a listener. show() rebuilds the reason list each time: two fixed reasons
 * (ids -1000 and -1001), an optional custom text reason (-1002), then the caller's tags. At most
 * six are laid out, two per row. Tapping an option flips its checked flag, updates selectedCount
 * and restyles the title and button. The confirm button dismisses the popup and sorts the checked
 * reasons into two flags, the custom text and a JSON array of the remaining ids. While the popup
 * is up, the activity window is dimmed to 0.6 alpha, and it fades back to full on dismiss.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.json.JSONArray;

import com.nineoldandroids.animation.ValueAnimator;

public class DeleteReasonPopup implements View.OnClickListener {
    private ImageView arrowUp, arrowDown;
    private PopupWindow popupWindow;
    private TextView titleView;
    private Button confirmButton;
    private Activity activity;
    private LinearLayout line0, line1, line2;
    private TextView[] optionViews;
    private OnDeleteSubmitListener listener;
    /**
     * Reasons for the current showing, filled by show(). Entry i backs optionViews[i], so only the
     * first six can be seen, toggled or submitted.
     */
    private ArrayList<Life_ItemBean.TagInfo> reasons;
    /**
     * Item id handed back unchanged to onSubmit.
     */
    private long deleteId;
    /**
     * Count of checked reasons. show() resets it and toggleOption keeps it in step; it decides
     * between the default title and the "N chosen" title.
     */
    private int selectedCount = 0;

    /**
     * Inflates the content once; the same views and window are reused by every later show() call.
     */
    public DeleteReasonPopup(Activity activity) {
        this.activity = activity;
        reasons = new ArrayList<>();
        View contentView = this.activity.getLayoutInflater().inflate(R.layout.layout_del_popup, null);
        arrowUp = contentView.findViewById(R.id.img_arrow_up);
        arrowDown = contentView.findViewById(R.id.img_arrow_down);
        titleView = contentView.findViewById(R.id.tv_title);
        confirmButton = contentView.findViewById(R.id.button);
        line0 = contentView.findViewById(R.id.ll_line0);
        line1 = contentView.findViewById(R.id.ll_line1);
        line2 = contentView.findViewById(R.id.ll_line2);
        optionViews = new TextView[6];
        optionViews[0] = contentView.findViewById(R.id.text0);
        optionViews[1] = contentView.findViewById(R.id.text1);
        optionViews[2] = contentView.findViewById(R.id.text2);
        optionViews[3] = contentView.findViewById(R.id.text3);
        optionViews[4] = contentView.findViewById(R.id.text4);
        optionViews[5] = contentView.findViewById(R.id.text5);

        popupWindow = new PopupWindow(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for setOutsideTouchable to take effect, so that
        // a touch outside closes the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dismissal by confirm or by an outside touch both run this listener, which undoes the
        // dimming started in show().
        popupWindow.setOnDismissListener(new DismissAlphaListener());

        optionViews[0].setOnClickListener(this);
        optionViews[1].setOnClickListener(this);
        optionViews[2].setOnClickListener(this);
        optionViews[3].setOnClickListener(this);
        optionViews[4].setOnClickListener(this);
        optionViews[5].setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * The anchor must already be laid out, since its screen position and size place the popup. The
     * caller's TagInfo objects are kept by reference, and their checked flags are changed here and
     * on tap.
     */
    public void show(View view, long deleteId, String duliCustomReason, ArrayList<Life_ItemBean.TagInfo> reasons) {
        // The list object is cleared, not replaced, so the previous showing's entries and
        // selections are dropped.
        this.reasons.clear();
        selectedCount = 0;
        titleView.setTextColor(activity.getResources().getColor(R.color.color_333333));
        titleView.setText(R.string.str_choose_delete_reason);
        confirmButton.setText(R.string.str_dislike);

        this.deleteId = deleteId;

        Life_ItemBean.TagInfo tagInfo0 = new Life_ItemBean.TagInfo();
        tagInfo0.name = activity.getString(R.string.str_already_seen);
        tagInfo0.id = -1000;
        this.reasons.add(tagInfo0);

        Life_ItemBean.TagInfo tagInfo1 = new Life_ItemBean.TagInfo();
        tagInfo1.name = activity.getString(R.string.str_dislike_content);
        tagInfo1.id = -1001;
        this.reasons.add(tagInfo1);

        if (!TextUtils.isEmpty(duliCustomReason)) {
            Life_ItemBean.TagInfo tagInfo2 = new Life_ItemBean.TagInfo();
            tagInfo2.name = duliCustomReason;
            tagInfo2.id = -1002;
            this.reasons.add(tagInfo2);
        }

        if (reasons != null && reasons.size() > 0) {
            // The given TagInfo objects are added as they are, with any selected flag cleared so
            // this showing starts with none selected, matching selectedCount.
            for (Life_ItemBean.TagInfo tag : reasons) {
                tag.checked = false;
            }
            this.reasons.addAll(reasons);
        }

        // The two fixed reasons are always added, so size is 2 to 6 after the cap. That makes row
        // 1 to 3, and one of the branches below always runs.
        int size = this.reasons.size();
        if (size > 6) {
            size = 6;
        }
        // Rows needed for two options per row, rounding up. For example, 5 reasons give 5/2 + 1 =
        // 3 rows and 4 reasons give 2.
        int row = size / 2 + ((size % 2 == 0) ? 0 : 1);
        if (row == 1) {
            line0.setVisibility(View.VISIBLE);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        } else if (row == 2) {
            line0.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.GONE);
        } else if (row == 3) {
            line0.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        }

        // Views are reused between showings, so every slot gets its text, style and visibility set
        // again. INVISIBLE keeps the space of an unused slot, so a lone option in a half-filled
        // row stays in its column.
        for (int i = 0; i < optionViews.length; i++) {
            if (i < this.reasons.size()) {
                optionViews[i].setVisibility(View.VISIBLE);
                Life_ItemBean.TagInfo tagInfo = this.reasons.get(i);
                // Every reason except the two fixed ones gets a fixed text prefix before its name.
                if (tagInfo.id != -1000 && tagInfo.id != -1001)
                    optionViews[i].setText("不想看：" + tagInfo.name);
                else
                    optionViews[i].setText(tagInfo.name);

                // Resets the unselected look, because a slot may still show the checked style from
                // a previous showing.
                CommonUtils.setStrokedBackground(optionViews[i], 1, activity.getResources().getColor(R.color.color_EAEAEA),
                        activity.getResources().getColor(R.color.color_EAEAEA), -1, -1, CommonUtils.dpToPx(activity, 4));
                optionViews[i].setTextColor(activity.getResources().getColor(R.color.color_333333));
            } else {
                optionViews[i].setVisibility(View.INVISIBLE);
            }
        }

        // Popup height in pixels: 30dp + row × (30dp + 15dp) + 24dp + 7dp. For example, with 2
        // rows at density 1 this is 30 + 90 + 31 = 151px.
        int h = CommonUtils.dpToPx(activity, 30)
                + row * (CommonUtils.dpToPx(activity, 30) + CommonUtils.dpToPx(activity, 15))
                + CommonUtils.dpToPx(activity, 24) + CommonUtils.dpToPx(activity, 7);

        popupWindow.setWidth(AppConstants.screenWidth);
        popupWindow.setHeight(h);
        int[] screenPos = new int[2];
        view.getLocationOnScreen(screenPos);
        // An anchor in the lower half of the screen gets the popup above it with a downward arrow;
        // otherwise the popup goes below it with an upward arrow.
        if (screenPos[1] > AppConstants.screenHeight / 2) {
            popupWindow.setAnimationStyle(R.style.popwin_anim_style_up);
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowDown.getLayoutParams();
            // Arrow offset is anchor x + half the anchor width - 21dp. For example, x=100px, width
            // 80px and density 1 give 100 + 40 - 15 - 6 = 119px.
            lp.leftMargin = screenPos[0] - CommonUtils.dpToPx(activity, 15) - CommonUtils.dpToPx(activity, 6) + view.getWidth() / 2;
            arrowDown.setLayoutParams(lp);
            // Popup top is the anchor top minus h, so the popup's bottom edge meets the anchor's
            // top.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, screenPos[0], screenPos[1] - h);
        } else {
            popupWindow.setAnimationStyle(R.style.popwin_anim_style_down);
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowUp.getLayoutParams();
            lp.leftMargin = screenPos[0] - CommonUtils.dpToPx(activity, 15) - CommonUtils.dpToPx(activity, 6) + view.getWidth() / 2;
            arrowUp.setLayoutParams(lp);
            // Placed just under the anchor's bottom edge with a 2dp gap.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, screenPos[0], screenPos[1] + view.getHeight() + CommonUtils.dpToPx(activity, 2));
        }

        // Dims the whole activity window from 1.0 to 0.6 over 200ms; DismissAlphaListener reverses
        // this over 400ms.
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.6f);
        anim.setDuration(200);
        anim.addUpdateListener(new AlphaAnimationListener());
        anim.start();
    }

    /**
     * Options are matched by view identity to their slot index.
     */
    @Override
    public void onClick(View view) {
        if (view == optionViews[0]) {
            toggleOption(0);
        } else if (view == optionViews[1]) {
            toggleOption(1);
        } else if (view == optionViews[2]) {
            toggleOption(2);
        } else if (view == optionViews[3]) {
            toggleOption(3);
        } else if (view == optionViews[4]) {
            toggleOption(4);
        } else if (view == optionViews[5]) {
            toggleOption(5);
        } else if (view == confirmButton) {
            // The popup closes even when no listener is set.
            popupWindow.dismiss();
            if (listener != null) {
                JSONArray jsonArray = new JSONArray();
                int erase = 0, dislike = 0;
                String customReason = "";
                // Bounded by both the six slots and the list size, so reasons past the sixth are
                // never reported.
                for (int i = 0; i < optionViews.length; i++) {
                    if (i < reasons.size()) {
                        Life_ItemBean.TagInfo tagInfo = reasons.get(i);
                        if (tagInfo.checked) {
                            // The fixed ids become 0/1 flags, and -1002 supplies the custom text.
                            // Every other checked id goes into the array in display order. An
                            // unchecked custom reason leaves customReason as an empty string.
                            switch (tagInfo.id) {
                                case -1000:
                                    erase = 1;
                                    break;
                                case -1001:
                                    dislike = 1;
                                    break;
                                case -1002:
                                    customReason = tagInfo.name;
                                    break;
                                default:
                                    jsonArray.put(tagInfo.id);
                                    break;
                            }
                        }
                    }
                }
                listener.onSubmit(deleteId, erase, dislike, customReason, jsonArray);
            }
        }
    }

    /**
     * Flips one reason and restyles its slot, the title and the button. If the index has no
     * reason, get throws and the exception is caught before any state changes.
     */
    private void toggleOption(int idx) {
        try {
            Life_ItemBean.TagInfo tagInfo = reasons.get(idx);
            tagInfo.checked = !tagInfo.checked;
            if (tagInfo.checked) {
                selectedCount += 1;
            } else {
                selectedCount -= 1;
            }
            int bgColor = tagInfo.checked ? AppConstants.THEME_COLOR : activity.getResources().getColor(R.color.color_EAEAEA);
            int textColor = tagInfo.checked ? AppConstants.THEME_COLOR : activity.getResources().getColor(R.color.color_333333);
            CommonUtils.setStrokedBackground(optionViews[idx], 1, bgColor, bgColor, -1, -1, CommonUtils.dpToPx(activity, 4));
            optionViews[idx].setTextColor(textColor);

            // With nothing chosen, the title and button go back to the texts set by show().
            if (selectedCount <= 0) {
                titleView.setTextColor(activity.getResources().getColor(R.color.color_333333));
                titleView.setText(R.string.str_choose_delete_reason);
                confirmButton.setText(R.string.str_dislike);
            } else {
                titleView.setTextColor(activity.getResources().getColor(R.color.color_999999));
                int redColor = Color.red(AppConstants.THEME_COLOR);
                int greenColor = Color.green(AppConstants.THEME_COLOR);
                int blueColor = Color.blue(AppConstants.THEME_COLOR);
                // Lower-case RGB hex with the alpha dropped. For example, red 255, green 87 and
                // blue 34 give "#ff5722".
                String colorStr = String.format("#%02x%02x%02x", redColor, greenColor, blueColor);
                // Title shows the chosen count in the theme colour.
                titleView.setText(Html.fromHtml("已选<font color=" + colorStr + ">" + selectedCount + "</font>个理由"));
                confirmButton.setText(R.string.btn_ok);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(OnDeleteSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * alreadySeen and dislikeContent are 0 or 1. customReason is empty unless the custom reason
     * was checked. reasonIds holds the ids of the checked caller tags.
     */
    public interface OnDeleteSubmitListener {
        void onSubmit(long itemId, int alreadySeen, int dislikeContent, String customReason, JSONArray reasonIds);
    }

    private class DismissAlphaListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            ValueAnimator anim = ValueAnimator.ofFloat(0.6f, 1.0f);
            anim.setDuration(400);
            anim.addUpdateListener(new AlphaAnimationListener());
            anim.start();
        }
    }

    /**
     * Writes each animated value into the window's alpha. The attributes must be passed back
     * through setAttributes for the change to show.
     */
    private class AlphaAnimationListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (Float) animation.getAnimatedValue();
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }
}
