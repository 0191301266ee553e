/*
 * A FrameLayout that shows the empty_list_foot layout centered at wrap_content size and lets
 * callers change its hint text and picture. Every constructor inflates and adds the layout the
 * same way, then looks up the tv_empty_hint TextView. The setters act only on that TextView and do
 * nothing when the layout lacks it.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lannenia.story.R;

public class ListEmptyView extends FrameLayout {

    private TextView hintView;

    public ListEmptyView(@NonNull Context context) {
        super(context);
        // Inflating with no root drops the layout's own root layout params, so the centered
        // wrap_content params below take their place.
        View emptyView = inflate(getContext(), R.layout.empty_list_foot, null);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(emptyView, lp);

        hintView = findViewById(R.id.tv_empty_hint);
    }

    public ListEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View emptyView = inflate(getContext(), R.layout.empty_list_foot, null);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(emptyView, lp);

        hintView = findViewById(R.id.tv_empty_hint);
    }

    public ListEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View emptyView = inflate(getContext(), R.layout.empty_list_foot, null);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(emptyView, lp);

        hintView = findViewById(R.id.tv_empty_hint);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ListEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View emptyView = inflate(getContext(), R.layout.empty_list_foot, null);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(emptyView, lp);

        hintView = findViewById(R.id.tv_empty_hint);
    }

    public void setEmptyText(String text) {
        if(hintView != null) {
            hintView.setText(text);
        }
    }

    public void setEmptyText(@StringRes int resId) {
        if(hintView != null) {
            hintView.setText(resId);
        }
    }

    /**
     * Puts the picture above the hint text at its intrinsic size and clears any left, right or
     * bottom drawables; passing 0 removes the picture.
     */
    public void setEmptyPic(@DrawableRes int resID) {
        if(hintView != null) {
            hintView.setCompoundDrawablesWithIntrinsicBounds(0, resID, 0, 0);
        }
    }
}
