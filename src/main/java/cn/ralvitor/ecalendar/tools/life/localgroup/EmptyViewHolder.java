/*
 * Builds the empty-state row for the local group list. The constructor inflates the layout, tags
 * the view with this holder so it can be recovered from the view, and reports a view event once.
 * Taps on the create text report a click event and are then forwarded to the listener's
 * onCreateClick.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.lannenia.story.R;

public class EmptyViewHolder {

    private View itemView;
    private TextView createText;
    private Activity activity;
    private LocalGroupClickListener listener;

    public EmptyViewHolder(Activity activity, ViewGroup parent, LocalGroupClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        initView(parent);
    }

    public View getView() {
        return itemView;
    }

    public void initView(ViewGroup parent) {
        itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_group_empty, parent, false);
        itemView.setTag(this);
        createText = itemView.findViewById(R.id.tv_create);
        EventReporter.report("view", -610L, 28, 0, "", "");
        createText.setOnClickListener(v -> {
            // A tap is dropped when it follows another too quickly or when no listener was given,
            // and then no click event is reported.
            if (ClickFilter.isFastClick() || listener == null)
                return;
            EventReporter.report("click", -610L, 28, 0, "", "");
            listener.onCreateClick();
        });
    }

    public void release() {

    }
}
