/*
 * Shows a list of robot questions as tappable titles. Each row is inflated from a layout, and its
 * holder styles the title view once when created and sets the title text on bind. A tap on a title
 * goes to the ViewIndexListener with the tapped view and the row position; with no listener, taps
 * do nothing. A null question list gives an empty list.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.InitRobotWrapper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.lannenia.story.R;

import java.util.List;

public class RobotSkillAdapter extends RecyclerView.Adapter<RobotSkillAdapter.RobotSkillViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so no bind runs.
     */
    private List<InitRobotWrapper.InitRobotQuestionBean> questions;

    private Activity activity;
    private ViewIndexListener listener;

    public RobotSkillAdapter(Activity activity, List<InitRobotWrapper.InitRobotQuestionBean> questions,
            ViewIndexListener listener) {
        this.activity = activity;
        this.questions = questions;
        this.listener = listener;
    }

    @Override
    public RobotSkillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(activity).inflate(R.layout.list_item_robot_skill, parent, false);
        return new RobotSkillViewHolder(itemView, activity);
    }

    @Override
    public void onBindViewHolder(final RobotSkillViewHolder holder, final int position) {
        // The click listener is set again on each bind and replaces the one left from the holder's
        // earlier row, so the reported position is the one this holder was last bound to.
        holder.bindQuestion(questions.get(position));
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.titleView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    public static class RobotSkillViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public RobotSkillViewHolder(View itemView, Activity activity) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_robot_question);
            // Styling is done here rather than in bind, so it runs once per holder and not on
            // every scroll; the last argument converts 30dp to pixels for the screen's density.
            CommonUtils.setStrokedBackground(titleView,
                    1,
                    activity.getResources().getColor(R.color.color_d8d8d8),
                    activity.getResources().getColor(R.color.color_d8d8d8),
                    activity.getResources().getColor(R.color.color_FAFAFA),
                    activity.getResources().getColor(R.color.color_FAFAFA),
                    CommonUtils.dpToPx(activity, 30.0F));
        }

        public void bindQuestion(InitRobotWrapper.InitRobotQuestionBean data) {
            // A null question skips setting text, so a recycled holder keeps whatever title it
            // showed before.
            if(data == null || titleView == null) {
                return;
            }

            titleView.setText(data.getTitle());
        }
    }
}
