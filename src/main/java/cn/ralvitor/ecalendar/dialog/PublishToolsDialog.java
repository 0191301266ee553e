/*
 * Bottom sheet offering two publishing tools and a cancel button. The layout is set in onCreate,
 * so its views exist only once the dialog is first shown. The left entry opens TeamVerifyActivity,
 * the right entry opens the POI creation screen, and each button, including cancel, dismisses the
 * sheet.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import cn.ralvitor.ecalendar.chatroom.CreatePoiActivity;
import cn.ralvitor.ecalendar.chatroom.TeamVerifyActivity;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

/**
 * 发布工具弹层
 */
public class PublishToolsDialog extends BaseDialog {

    private Activity activity;

    public PublishToolsDialog(Activity activity) {
        super(activity, R.style.no_background_bottom_in_dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_publish_tools);

        Window window = getWindow();
        if (window != null) {
            // Anchored to the bottom at full screen width, with height fitted to the content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.ll_left).setOnClickListener(v -> {
            Intent intent = new Intent(activity, TeamVerifyActivity.class);
            activity.startActivity(intent);
            dismiss();
        });

        findViewById(R.id.ll_right).setOnClickListener(v -> {
            // CreatePoiActivity's own helper launches the screen from the host activity.
            CreatePoiActivity.openActivity(activity);
            dismiss();
        });

        findViewById(R.id.tv_cancel).setOnClickListener(v->{
            dismiss();
        });
    }
}
