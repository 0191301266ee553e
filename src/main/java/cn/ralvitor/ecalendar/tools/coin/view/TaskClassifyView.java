/*
 * Inflates the task category header into the given parent without attaching it and caches its
 * title text view. The caller adds the view from getRootView itself.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannenia.story.R;

/**
 * 任务分类标题
 */
public class TaskClassifyView {

    private View rootView;
    private Context context;
    private TextView titleText;

    public TaskClassifyView(Context context, ViewGroup parent) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_task_classify, parent, false);
        initViews();
    }

    public View getRootView() {
        return rootView;
    }

    private void initViews() {
        titleText = rootView.findViewById(R.id.tv_title);
    }

    public void bindTitle(String title) {

    }
}
