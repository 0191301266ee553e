package cn.ralvitor.ecalendar.tools.pull;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header over a pulled list: a hint to pull, a hint to let go, and a spinner while it
 * refreshes.
 */
public class PullHeaderView extends LinearLayout {
    private final TextView label;
    private final ProgressBar progress;
    private String releaseLabel;
    private String pullLabel;
    private String refreshingLabel;

    /**
     * textColorType picks dark text (0, for a light page) or light text (any other value).
     */
    public PullHeaderView(Context context, int textColorType, String releaseLabel, String pullLabel,
                          String refreshingLabel) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                context.getResources().getDisplayMetrics());
        progress = new ProgressBar(context);
        int size = height / 3;
        addView(progress, new LayoutParams(size, size));
        label = new TextView(context);
        label.setPadding(size / 2, 0, 0, 0);
        label.setGravity(Gravity.CENTER_VERTICAL);
        // The label is the header's 70dp, not a minimum height: a negative top padding of that much hides the header at rest.
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        setLabels(releaseLabel, pullLabel, refreshingLabel);
        setTextColorType(textColorType);
        resetHeader();
    }

    public void setLabels(String releaseLabel, String pullLabel, String refreshingLabel) {
        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;
    }

    public void setTextColorType(int type) {
        label.setTextColor(type == 0 ? Color.parseColor("#666666") : Color.WHITE);
    }

    public void showPullDown() {
        progress.setVisibility(View.GONE);
        label.setText(pullLabel);
    }

    public void showReleaseHint() {
        progress.setVisibility(View.GONE);
        label.setText(releaseLabel);
    }

    public void showRefreshing() {
        progress.setVisibility(View.VISIBLE);
        label.setText(refreshingLabel);
    }

    public void resetHeader() {
        showPullDown();
    }

    public CharSequence getLabel() {
        return label.getText();
    }
}
