/*
 * Bottom sheet that asks the user to confirm a coin exchange. It carries a "don't ask again"
 * toggle whose initial state comes from AppPreferences. Tapping the toggle flips it in memory and
 * swaps the check icon. Confirm calls the listener, stores the toggle and dismisses. Cancel
 * dismisses without storing anything.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * 金币兑换
 */
public class GameCoinExchangeDialog extends BaseDialog implements View.OnClickListener {

    private TextView confirmView, cancelView, ignoreView;
    private boolean agreed = false;
    private View containerView;
    private ExchangeConfirmListener listener;
    private Context context;

    public GameCoinExchangeDialog(@NonNull Context context, ExchangeConfirmListener listener) {
        super(context, R.style.no_background_bottom_in_dialog);
        this.context = context;
        setContentView(R.layout.dialog_game_coin_exchange);
        this.listener = listener;

        initView();
    }

    private void initView() {
        AppPreferences preferences = AppPreferences.getInstance(context);
        // The checkbox starts from the stored preference, so a previously saved choice appears
        // already ticked.
        agreed = preferences.isIgnoreGameCoinExchange();

        containerView = findViewById(R.id.rl_container);
        ignoreView = findViewById(R.id.tv_ignore);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView.setOnClickListener(this);
        ignoreView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Gives the container a white stroked background, with every colour argument set to white
        // and two sizes of 1dp and 4dp.
        CommonUtils.setStrokedBackground(containerView, CommonUtils.dpToPx(context, 1.0F),
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white),
                CommonUtils.dpToPx(context, 4.0F));

        updateCheckIcon();
    }

    /**
     * Picks the selected or unselected icon from agreed and draws it at the toggle's left edge.
     */
    private void updateCheckIcon() {
        Drawable checkDrawable = context.getResources().getDrawable(agreed ? R.drawable
                .icon_select : R.drawable.icon_unselect);
        ignoreView.setCompoundDrawablesWithIntrinsicBounds(checkDrawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ignore:
                // The toggle changes only the in-memory flag; the preference is written only on
                // confirm.
                agreed = !agreed;
                updateCheckIcon();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                // The choice is saved after the listener runs, so the listener still sees the old
                // stored value.
                AppPreferences.getInstance(context).setIgnoreGameCoinExchange(agreed);
                dismiss();
                break;
        }
    }

    public interface ExchangeConfirmListener {
        void onConfirm();
    }
}
