/*
 * Shows a full-screen, dimmed guide that invites the user to create a group chat. The constructor
 * inflates the content, wires the two buttons, sizes the window to the stored screen dimensions
 * and only then sets the content view. The create button opens TeamVerifyActivity, and any handled
 * click also dismisses the dialog.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.TeamVerifyActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class GroupCreateChatGuideDialog extends BaseDialog implements View.OnClickListener {

    private View contentView;
    private Context context;
    private ImageView closeView;
    private TextView createGroupView;

    public GroupCreateChatGuideDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        // Inflated without a parent, so match-parent params are set explicitly before the view
        // becomes the content.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_group_create_chat_guide, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        initView();

        Window window = getWindow();
        // Removing the decor padding lets the content reach the window edges set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Dims the area behind the dialog to 70% black on API 14 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.7f);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        window.setAttributes(lp);
        // Unlike the other dialogs here, a touch outside the content dismisses this one.
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
    }

    private void initView() {
        createGroupView = contentView.findViewById(R.id.tv_create_group);
        closeView = contentView.findViewById(R.id.image_close);

        createGroupView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_group:  // 跳转建群页面
                // Launches the group verification screen from the dialog's context, then falls
                // through to dismiss.
                context.startActivity(new Intent(context, TeamVerifyActivity.class));
                break;
        }

        // The close icon reaches only this line, so it just dismisses.
        dismiss();
    }
}
