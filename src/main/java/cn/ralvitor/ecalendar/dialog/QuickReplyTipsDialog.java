/*
 * Shows a tips image with a close button, built on the dialog2 base class, which takes the layout
 * from getLayoutId and sets up the views in initViews. The back key and outside taps both cancel
 * it, and any click handled here dismisses it.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog2.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class QuickReplyTipsDialog extends BaseDialog implements View.OnClickListener {
    private ImageView tipsImage;
    private Button closeButton;

    public QuickReplyTipsDialog(@NonNull Activity context) {
        super(context);
        init();
    }

    @Override
    protected void initViews() {
        setBackCancelable(true);
        setTouchOutsideCancelable(true);
        setWindowAnimation(0);
        closeButton = (Button) findView(R.id.btn_action_close);
        closeButton.setOnClickListener(this);
        tipsImage = (ImageView) findView(R.id.iv_tips_image);

        //tips图
        int width = (int) (AppConstants.screenWidth * 0.8 - CommonUtils.dpToPx(activity, 30) * 2);
        // Width is 80% of the screen minus 30 dp of padding on each side, and height keeps a fixed
        // 0.469 ratio; e.g. 1080 px at 3x density gives 864 - 180 = 684 px wide and 320 px high
        // after truncation.
        int height = (int) (width * 0.46928105f);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(width, height);
        tipsImage.setLayoutParams(imgParams);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the switch, so every click closes the dialog; the close-button case
        // adds nothing.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_action_close:
                //退出
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_layout_quick_reply_tips;
    }
}
