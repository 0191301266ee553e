/*
 * Shows a fixed-content result dialog whose title, description and confirm label are chosen once,
 * in the constructor, by the type passed in. Only the confirm button notifies the listener,
 * passing that same type back. Both buttons dismiss the dialog.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class ExchangeWithdrawDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Type values handed to the constructor; bindContent tests the literals 0 and 1, which match
     * these two.
     */
    public static final int TYPE_SUCCESS = 0x00;
    public static final int TYPE_FAIL = 0x01;
    private ExchangeWithdrawListener listener;
    private int type;
    private Activity activity;
    private Button confirmButton;
    private Button cancelButton;
    private TextView titleView;
    private TextView descView;

    public ExchangeWithdrawDialog(Activity context, int type) {
        super(context, R.style.no_background_dialog);
        this.activity = context;
        this.type = type;

        // Inflated without a parent, so the full-screen-width params below are what size the root.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_exchange_withdraw, null);

        confirmButton = rootView.findViewById(R.id.button1);
        confirmButton.setTextColor(AppConstants.THEME_COLOR);
        confirmButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.button2);
        cancelButton.setOnClickListener(this);
        titleView = rootView.findViewById(R.id.text_title);
        descView = rootView.findViewById(R.id.text_desc);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);
        // Outside taps are ignored; the dialog closes through its buttons or back.
        setCanceledOnTouchOutside(false);
        this.setContentView(rootView);
        // Called after the views are found, since it writes into them; any type other than 0 or 1
        // leaves the layout's default texts.
        bindContent();
    }

    private void bindContent() {
        if (type == 0) {
            titleView.setText(activity.getResources().getString(R.string.exchange_withdraw_success_title));
            descView.setText(activity.getResources().getString(R.string.exchange_withdraw_success_tips));
            confirmButton.setText(activity.getResources().getString(R.string.exchange_withdraw_success_btn));
        } else if (type == 1) {
            titleView.setText(activity.getResources().getString(R.string.exchange_withdraw_no_title));
            descView.setText(activity.getResources().getString(R.string.exchange_withdraw_no_tips));
            confirmButton.setText(activity.getResources().getString(R.string.exchange_withdraw_no_btn));
        }
    }

    /**
     * Can be set after construction because the listener is read only when the confirm button is
     * pressed.
     */
    public void setListener(ExchangeWithdrawListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // Confirm reports the constructor type; cancel only falls through to dismiss without a
        // callback.
        if (v == confirmButton) {
            if (listener != null) {
                listener.onResult(type);
            }
        } else if (v == cancelButton) {
        }
        dismiss();
    }

    public interface ExchangeWithdrawListener {
        void onResult(int type);
    }
}
