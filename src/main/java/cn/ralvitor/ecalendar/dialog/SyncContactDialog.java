/*
 * Shows a dialog offering to sync contacts: the confirm button opens ContactReadActivity, and
 * every click closes the dialog afterwards. Touches outside do not close it.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.tools.coin.ContactReadActivity;
import cn.lannenia.story.R;

public class SyncContactDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout rootView;
    private Button confirmButton;
    private Button cancelButton;
    private Context context;

    public LinearLayout getRootView() {
        return rootView;
    }

    public SyncContactDialog(Context c) {
        super(c, R.style.no_background_dialog);
        this.context = c;
        // Inflated with no parent and cast to LinearLayout, so the layout root must be one.
        this.rootView = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.dialog_sync_contact, null);
        this.confirmButton = rootView.findViewById(R.id.button1);
        this.cancelButton = rootView.findViewById(R.id.button2);
        setCanceledOnTouchOutside(false);
        setContentView(this.rootView);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this.confirmButton) {
            // The activity is started from the context the dialog was built with.
            this.context.startActivity(new Intent(this.context, ContactReadActivity.class));
        } else {
            Button button = this.cancelButton;
        }
        // Runs for both buttons, after the activity has been started.
        dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
