package cn.ralvitor.ecalendar.common.libs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a tip text, shown while a request runs.
 */
public class LoadingProgressDialog extends Dialog {
    private final TextView tipView;

    public LoadingProgressDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        tipView = new TextView(activity);
        tipView.setGravity(Gravity.CENTER);
        layout.addView(tipView);
        setContentView(layout);
    }

    public void setTipText(String tip) {
        tipView.setText(tip);
    }
}
