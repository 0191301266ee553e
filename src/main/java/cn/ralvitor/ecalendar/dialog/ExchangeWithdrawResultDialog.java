/*
 * Shows the outcome of a cash withdrawal in a modal dialog. The constructor inflates and sizes the
 * layout, then calls updateView. updateView picks the status text, icon, button label and
 * description from resultType and the CoinProduct, and reports a view event whose JSON holds the
 * result text. The caller registers a WithdrawResultListener and may set a click position before
 * the user taps. Tapping the OK button notifies the listener according to resultType, and the
 * dialog then dismisses itself.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.tools.coin.model.CoinProduct;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换现金—提现结果
 */
public class ExchangeWithdrawResultDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Result codes 0 to 3 select the presentation in updateView. Any other value matches no case,
     * so the layout keeps its default texts and the reported JSON is an empty object.
     */
    public static final int TYPE_FAILED = 0;
    public static final int TYPE_PENDING = 1;
    public static final int TYPE_SUCCESS = 2;  //提现成功
    public static final int TYPE_WARNING = 3;

    private TextView okView, descView, statusView;
    private ImageView iconView;

    private int resultType;
    /**
     * Stays -1 unless setClickPosition is called, and is passed unchanged to onBindClick for the
     * warning type.
     */
    private int clickPosition = - 1;
    private CoinProduct withdrawInfo;
    private Activity activity;
    private WithdrawResultListener listener;

    public ExchangeWithdrawResultDialog(Activity activity, int resultType, CoinProduct withdrawInfo) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        this.withdrawInfo = withdrawInfo;
        this.resultType = resultType;

        LinearLayout root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_exchange_withdraw_result, null);
        descView = root.findViewById(R.id.tv_desc);
        statusView = root.findViewById(R.id.tv_status);
        okView = root.findViewById(R.id.tv_ok);
        okView.setOnClickListener(this);
        iconView = root.findViewById(R.id.iv_status);

        // Integer arithmetic multiplies before dividing, so a 1080 px screen gives 1080 * 4 / 5 =
        // 864 px for the content width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                AppConstants.screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ll_content = root.findViewById(R.id.ll_content);
        ll_content.setLayoutParams(layoutParams);

        // The dialog can only be closed through its button, not by tapping outside it.
        setCanceledOnTouchOutside(false);
        setContentView(root);

        // Runs inside the constructor, so the view event is reported when the dialog is built
        // rather than when it is shown, and before any listener can be attached.
        updateView();
    }

    public void setClickPosition(int position) {
        clickPosition = position;
    }

    private void updateView() {
        // For the failure types with a null withdrawInfo, nothing is put, and "{}" is reported.
        JSONObject jsonObject = new JSONObject();

        switch (resultType) {
            case TYPE_FAILED:
            case TYPE_PENDING:
            case TYPE_WARNING:
                // A null withdrawInfo or an empty remark shows the default failure text.
                statusView.setText(withdrawInfo == null || TextUtils.isEmpty(withdrawInfo.remark) ? "提现申请失败" : withdrawInfo.remark);
                iconView.setImageResource(R.drawable.dialog_icon_fail);
                // An empty buttonMsg or dialogMsg leaves the label or description from the layout
                // in place.
                if (withdrawInfo != null) {
                    if (!TextUtils.isEmpty(withdrawInfo.buttonMsg)) {
                        okView.setText(withdrawInfo.buttonMsg);
                    }

                    if (!TextUtils.isEmpty(withdrawInfo.dialogMsg)) {
                        descView.setText(withdrawInfo.dialogMsg);
                    }
                    try {
                        jsonObject.put("result", withdrawInfo.dialogMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TYPE_SUCCESS: // 提现成功
                try {
                    jsonObject.put("result", "提现成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                statusView.setText("提现申请成功");
                iconView.setImageResource(R.drawable.dialog_icon_success);
                okView.setText("知道啦");
                descView.setText("提现成功！提现在24小时内审批到账，如遇节假日顺延，你可以点击右上角“提现进度”查看");
                break;
        }
        // Reported once per dialog instance, because updateView is only called from the
        // constructor.
        EventReporter.report("view", -4122L, 32, 0, "", jsonObject.toString());
    }

    public void setOnResultListener(WithdrawResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a tap only dismisses. With one, onPositionClick is always the first
        // call.
        if (v == okView && listener != null) {
            listener.onPositionClick(resultType);
            // The scheme is forwarded only for the pending type, and only after onPositionClick.
            if (resultType == TYPE_PENDING && withdrawInfo != null && ! TextUtils.isEmpty(withdrawInfo.scheme)) {
                listener.onLinkClick(withdrawInfo.scheme);
            }
            // The warning type forwards the stored click position, which is -1 if setClickPosition
            // was never called.
            if (resultType == TYPE_WARNING) {
                listener.onBindClick(clickPosition);
            }
        }
        // Every click reaching this handler dismisses the dialog, whether or not a listener ran.
        dismiss();
    }

    public interface WithdrawResultListener {
        void onPositionClick(int resultType);

        void onLinkClick(String url);

        void onBindClick(int clickPosition);
    }
}
