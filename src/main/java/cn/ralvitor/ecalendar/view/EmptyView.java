package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ActionCallback;
import cn.lannenia.story.R;

/**
 * The state of a list without rows: onStart (or showEmpty) shows that there is nothing, onStop
 * that loading failed (a click then retries), onDestroy hides it once rows are there.
 */
public class EmptyView extends LinearLayout implements ActionCallback {
    private final TextView hintView;
    private final TextView extraView;
    private OnErrorClickListener errorClickListener;
    private boolean error;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        extraView = new TextView(context);
        extraView.setVisibility(GONE);
        // The texts take the width (a vertical LinearLayout's default): centre their words in it.
        hintView.setGravity(Gravity.CENTER);
        extraView.setGravity(Gravity.CENTER);
        addView(hintView);
        addView(extraView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (error && errorClickListener != null) {
                    errorClickListener.onErrorClick();
                }
            }
        });
        setVisibility(GONE);
    }

    public void setOnErrorCLickListener(OnErrorClickListener listener) {
        errorClickListener = listener;
    }

    public void setEmptyExtraText(String text) {
        extraView.setText(text);
        extraView.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void showEmpty() {
        onStart();
    }

    @Override
    public void onStart() {
        error = false;
        hintView.setText(R.string.empty_view_no_data);
        setVisibility(VISIBLE);
    }

    @Override
    public void onStop() {
        error = true;
        hintView.setText(R.string.empty_view_load_failed);
        setVisibility(VISIBLE);
    }

    @Override
    public void onDestroy() {
        setVisibility(GONE);
    }

    public interface OnErrorClickListener {
        void onErrorClick();
    }
}
