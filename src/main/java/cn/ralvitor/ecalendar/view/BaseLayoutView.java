/*
 * Inflates the layout id that a subclass returns, once in the constructor and with no parent, and
 * returns the result from both getters. getLayoutId runs during super construction, before any
 * subclass field is set.
 */
package cn.ralvitor.ecalendar.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseLayoutView<T> implements View.OnClickListener {
    public View contentView;
    public Activity activity;
    public BaseLayoutView(Activity activity) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
    }

    public abstract void initViews();

    public abstract int getLayoutId();

    public View getContentView() {
        return contentView;
    }

    public View getView() {
        return contentView;
    }
}
