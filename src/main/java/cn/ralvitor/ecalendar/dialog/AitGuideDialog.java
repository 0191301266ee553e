/*
 * Shows a guide dialog whose confirm button runs a listener supplied by the caller, with a white
 * rounded container that is four fifths of the screen wide. The short constructor passes a
 * borderless theme to the full one. The full constructor sets the content view before initView, so
 * every findViewById lookup finds the inflated layout. Touches outside the dialog do not close it.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class AitGuideDialog extends BaseDialog {

    private Context context;
    private View containerView;
    private TextView titleText, descText, confirmButton;
    private ImageView alarmImage;

    private boolean aitEnabled;
    /**
     * 点击
     */
    private final View.OnClickListener confirmListener;

    public AitGuideDialog(@NonNull Context context, boolean aitEnabled, View.OnClickListener confirmListener) {
        this(context, R.style.no_background_dialog, aitEnabled, confirmListener);
    }

    public AitGuideDialog(@NonNull Context context, int themeResId, boolean aitEnabled, View.OnClickListener confirmListener) {
        super(context, themeResId);
        // Must run before initView, because findViewById only finds views in the layout already
        // set as content.
        setContentView(R.layout.dialog_ait_guide);
        this.context = context;

        this.aitEnabled = aitEnabled;
        this.confirmListener = confirmListener;

        initView();
    }

    private void initView() {
        containerView = findViewById(R.id.ll_container);
        titleText = findViewById(R.id.tv_title);
        descText = findViewById(R.id.tv_desc);
        confirmButton = findViewById(R.id.tv_confirm);
        alarmImage = findViewById(R.id.iv_alarm);

        // The caller's listener is attached unchanged and the dialog never dismisses itself on
        // confirm, so the listener must close it if that is wanted.
        confirmButton.setOnClickListener(confirmListener);

        Resources res = context.getResources();

        // Converts the 1 dp and 4 dp values to pixels for the current density, and takes every
        // color argument from the same white resource.
        CommonUtils.setStrokedBackground(containerView, CommonUtils.dpToPx(context, 1), res.getColor(R.color.white),
                res.getColor(R.color.white), res.getColor(R.color.white), res.getColor(R.color.white), CommonUtils.dpToPx(context, 4));

        setCanceledOnTouchOutside(false);

        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        // Multiplying before the integer divide keeps precision: a screenWidth of 1080 gives 864
        // px.
        layoutParams.width = 4 * AppConstants.screenWidth / 5;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        alarmImage.setImageResource(R.drawable.chat_img_reply_guide);
    }
}
