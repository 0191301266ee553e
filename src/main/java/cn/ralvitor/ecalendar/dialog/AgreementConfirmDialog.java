/*
 * Shows a two-button prompt that the back key and outside taps cannot close, with wording chosen
 * by the type passed to the constructor. Type 1 hides the content text and relabels the negative
 * button, and every other value shows both title and content. Callers register button handlers
 * through the two setters before showing. show() reports two view events chosen by type, and each
 * button tap runs its handler if one is set, reports a click event for that type when it does, and
 * then dismisses the dialog.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

/**
 * 使用协议相关提示dialog
 */

public class AgreementConfirmDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout containerLayout;
    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;
    private Context dialogContext;
    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;

    /**
     * Picks the texts and the event codes; 1 is the only value with its own branch, and any other
     * value takes the default branch.
     */
    private int type;

    public AgreementConfirmDialog(@NonNull Context context, int type) {
        super(context, R.style.no_background_dialog);
        // The layout must be set before initViews, because findViewById looks up views in the
        // content set here.
        setContentView(R.layout.dialog_agreement_confirm);
        dialogContext = context;
        this.type = type;
        initViews();
    }

    private void initViews() {
        containerLayout = findViewById(R.id.ll_dialog);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        positiveButton = findViewById(R.id.tv_positive);
        negativeButton = findViewById(R.id.tv_negative);

        if (type == 1) {
            titleView.setText("微鲤看看致力于为你提供最有价值的内容服务，你确定要离开吗？");
            negativeButton.setText("退出");
            contentView.setVisibility(View.GONE);
        } else {
            titleView.setText("你同意后我们才能为你提供服务");
            contentView.setText("如果你不同意，我们可能无法为你提供服务");
        }
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // With both cancel paths off, the dialog closes only through one of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The container's existing params are changed in place to 4/5 of the screen width using
        // integer math, e.g. 1080 * 4 / 5 = 864 px.
        ViewGroup.LayoutParams layoutParams = containerLayout.getLayoutParams();
        layoutParams.width = AppConstants.screenWidth * 4 / 5;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    @Override
    public void show() {
        // Two view events are reported per type, one for each button's code, before the window
        // appears.
        if (type == 1) {
            EventReporter.report("view", -7005, 36, 0, "", "");
            EventReporter.report("view", -7006, 36, 0, "", "");
        } else {
            EventReporter.report("view", -7003, 36, 0, "", "");
            EventReporter.report("view", -7004, 36, 0, "", "");
        }

        super.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_negative: {
                // The click event is reported only when a handler is registered, so taps without a
                // handler are not counted.
                if (negativeListener != null) {
                    negativeListener.onClick(view);

                    if (type == 1) {
                        EventReporter.report("click", -7005, 36, 0, "", "");
                    } else {
                        EventReporter.report("click", -7003, 36, 0, "", "");
                    }
                }
                break;
            }

            case R.id.tv_positive: {
                if (positiveListener != null) {
                    positiveListener.onClick(view);

                    if (type == 1) {
                        EventReporter.report("click", -7006, 36, 0, "", "");
                    } else {
                        EventReporter.report("click", -7004, 36, 0, "", "");
                    }
                }
                break;
            }

            default:
                break;
        }

        // Runs after either button, whether or not a handler was set.
        dismiss();
    }
}
