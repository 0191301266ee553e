/*
 * Shows the sign rule layout over the whole screen on a dimmed window and closes on a tap, either
 * on the content or outside it.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class SignRuleDialog extends BaseDialog implements View.OnClickListener{

    private Context context;
    private View contentView;

    public SignRuleDialog(@NonNull Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_sign_rule, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window dialogWindow = getWindow();
        // Zero decor padding, together with a width and height equal to the screen's, lets the
        // content fill the window edge to edge.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            // Dims whatever lies behind the dialog to 60 %; the check skips this below API level
            // 14.
            dialogWindow.setDimAmount(0.6f);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
        contentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the root content view has this listener, so any tap on it that no child consumes
        // dismisses the dialog.
        if (v.equals(contentView)) {
            dismiss();
        }
    }

}
