/*
 * Shows a publish-success notice with an OK button and a checkbox that controls whether the notice
 * appears again. Tapping OK stores the inverted checkbox state in AppPreferences, dismisses the
 * dialog and then calls the optional listener set through setConfirmListener.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class PublishSuccessDialog extends BaseDialog {
    private View.OnClickListener clickListener;


    public PublishSuccessDialog(@NonNull Context context) {
        this(context, R.style.no_background_dialog);
    }

    public PublishSuccessDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // Outside taps do not close it; the OK button is the dismissal path the code sets up.
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_publish_success);
        initViews();
    }

    private void initViews() {
        View ok = findViewById(R.id.tv_ok);
        LinearLayout rl_container = findViewById(R.id.rl_container);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox noticeCheckBox = findViewById(R.id.cb_notice);
                // A checked box stores false, turning the alert off; an unchecked box stores true.
                AppPreferences.getInstance(getContext()).setPublishSucAlert(!noticeCheckBox.isChecked());

                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });

        // Width is fixed to 4/5 of the screen and height wraps the content, by editing the
        // container's params in place.
        ViewGroup.LayoutParams layoutParams = rl_container.getLayoutParams();
        layoutParams.width = AppConstants.screenWidth * 4 / 5;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setConfirmListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
