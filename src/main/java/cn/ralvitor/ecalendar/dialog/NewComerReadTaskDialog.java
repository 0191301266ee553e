/*
 * Shows a new-user reading task card filled from a NewComerReadTaskBean and closed by its button.
 * The constructor inflates and wires the views. showTask() copies the bean's title, coin
 * description, tip and button label into them and only then shows the window, so a null bean
 * leaves the dialog hidden.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.NewComerReadTaskBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

/**
 * Describe:新人读书任务弹窗
 */

public class NewComerReadTaskDialog extends BaseDialog {

    private View rootView;
    private LinearLayout containerLayout;
    private TextView titleView;
    private TextView descView;
    private TextView tipView;
    private Button okButton;


    public NewComerReadTaskDialog(Context context) {
        super(context, R.style.no_background_dialog);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_new_comer_read_task, null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);

        containerLayout = rootView.findViewById(R.id.ll_container);
        titleView = rootView.findViewById(R.id.tv_title);
        descView = rootView.findViewById(R.id.tv_desc);
        tipView = rootView.findViewById(R.id.tv_tip);
        okButton = rootView.findViewById(R.id.bt_ok);

        // Touches outside are ignored, so this button is the on-screen way to close the card.
        okButton.setOnClickListener(v -> dismiss());


        // The card is four fifths of the screen wide, e.g. 864 px on a 1080 px screen, and its
        // height follows the content.
        ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
        params.width = AppConstants.screenWidth * 4 / 5;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void showTask(NewComerReadTaskBean bean) {
        if (bean == null) {
            return;
        }
        // Each text comes straight from the bean, so a null field leaves that view empty.
        titleView.setText(bean.title);
        descView.setText(bean.award_coin_desc);
        tipView.setText(bean.tip);
        okButton.setText(bean.btn_title);
        super.show();
    }
}
