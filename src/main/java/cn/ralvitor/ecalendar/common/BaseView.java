/*
 * Base for view controllers that own an inflated or supplied content view inside an Activity.
 * Subclasses call setUp() to run initViews, bindListeners and initData in that order, and
 * findViewById looks up children only within the content view.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseView {
    public Context context;
    public Activity activity;
    public LayoutInflater inflater;
    public View contentView;

    public BaseView(Context context,int layout) {
        this.context = context;
        // The cast throws ClassCastException unless the context is an Activity.
        this.activity = (Activity) context;
        this.inflater = LayoutInflater.from(this.context);
        // Inflated with no parent, so the layout params of the XML root are not applied.
        contentView = inflater.inflate(layout,null);
    }

    public BaseView(Context context,View view) {
        this.context = context;
        this.activity = (Activity) context;
        this.inflater = LayoutInflater.from(this.context);
        contentView = view;
    }

    protected void setUp(){
        initViews();
        bindListeners();
        initData();
    }

    protected abstract void initViews();

    protected void bindListeners(){

    }

    protected void initData(){

    }

    public <T extends View> T findViewById(int id){
        return contentView.findViewById(id);
    }

    public View getContentView(){
        return contentView;
    }
}
