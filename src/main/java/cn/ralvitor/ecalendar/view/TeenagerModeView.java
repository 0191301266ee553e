/*
 * Inflates a fixed layout with no parent and makes its close label open TeenagerPasswordActivity.
 * Callers add the view from getRootView to their own hierarchy.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.settings.TeenagerPasswordActivity;
import cn.lannenia.story.R;

public class TeenagerModeView implements View.OnClickListener{
    private View rootView;
    private TextView closeView;
    private Context context;

    public TeenagerModeView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_teenager_mode_opened, null);
        closeView = rootView.findViewById(R.id.tv_close_teenage);
        closeView.setOnClickListener(this);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            Intent intent = new Intent(context, TeenagerPasswordActivity.class);
            // The context should be an Activity, since starting an activity from another context
            // without a new-task flag throws.
            context.startActivity(intent);
        }
    }
}
