/*
 * Bottom-style notice about spending coins that shows caller-supplied text, an ignore checkbox, a
 * confirm button and a close icon. The checkbox starts from the shared ignore-money preference.
 * Confirm notifies the CycleSelectListener through onCancel, saves the checkbox as 1 or -1 and
 * dismisses. The close icon only dismisses, without notifying or saving.
 */
package cn.ralvitor.ecalendar.dialog.appreciate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.listener.CycleSelectListener;
import cn.lannenia.story.R;

public class CostMoneyDialog extends BaseDialog implements View.OnClickListener {

    private View container;
    private TextView ignoreView, contentView, confirmView;
    private ImageView closeView;
    private Context context;
    private CycleSelectListener callback;
    /**
     * initView overwrites this from the preference, so the default holds only until construction
     * finishes.
     */
    private boolean ignoreChecked = true;

    public CostMoneyDialog(@NonNull Context context, CycleSelectListener callback, String content) {
        this(context, R.style.no_background_bottom_in_dialog, callback, content);
    }

    public CostMoneyDialog(@NonNull Context context, int themeResId, CycleSelectListener callback, String content) {
        super(context, themeResId);
        setContentView(R.layout.dialog_cost_money);
        this.context = context;
        this.callback = callback;
        initView(content);
    }

    private void initView(String content) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        int ignoreMoneyFlag = preferences.getIgnoreMoneyCost();
        // Values 1 and 0 count as checked, so the box starts checked until a confirm stores -1.
        ignoreChecked = ignoreMoneyFlag == 1 || ignoreMoneyFlag == 0;

        container = findViewById(R.id.rl_container);
        ignoreView = findViewById(R.id.tv_ignore);
        contentView = findViewById(R.id.tv_content);
        confirmView = findViewById(R.id.tv_confirm);
        closeView = findViewById(R.id.iv_close);
        confirmView.setOnClickListener(this);
        ignoreView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        contentView.setText(content);
        CommonUtils.setStrokedBackground(container, CommonUtils.dpToPx(context, 1f),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white)
                , context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white)
                , CommonUtils.dpToPx(context, 4f));
        updateIgnoreIcon();
    }

    private void updateIgnoreIcon() {
        // Swaps the checked or unchecked drawable onto the left side of the ignore text.
        Drawable drawable = context.getResources().getDrawable(ignoreChecked ? R.drawable.icon_message_choosed : R.drawable.icon_message_choose);
        ignoreView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_ignore:
                // Local toggle only: it is saved on confirm and lost on close.
                ignoreChecked = !ignoreChecked;
                updateIgnoreIcon();
                break;
            case R.id.tv_confirm:
                if (callback != null) {
                    // Called before the preference is written and the dialog is dismissed, and
                    // skipped when no listener was given.
                    callback.onCancel();
                }
                AppPreferences preferences = AppPreferences.getInstance(context);
                int ignoreMoneyFlag = ignoreChecked ? 1 : -1;
                // Here the flag depends on the checkbox alone, unlike ConfirmAppreciateDialog,
                // which also requires 100 coins before storing 1.
                preferences.setIgnoreMoneyCost(ignoreMoneyFlag);
                dismiss();
                break;
        }
    }
}
