/*
 * Backs a RecyclerView of team volunteer tools, each shown as a titled cell sized so three fit
 * across the screen. Binding a row reports a view event with the tool's id, and a tap, unless
 * filtered as a fast repeat, calls the ViewIndexListener with the row view and position and then
 * reports a click event. updateWarmTool swaps the WARM_FIELD entry for a new one and refreshes
 * only that row.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.TeamVolunteerUtilsWrapper;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.lannenia.story.R;

import java.util.List;

public class VolunteerUtilsAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<TeamVolunteerUtilsWrapper.TeamVolunteerTool> tools;

    private ViewIndexListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((VolunteerUtilsHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VolunteerUtilsAdapter(Context context, ViewIndexListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @NonNull
    public VolunteerUtilsHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_volunteer_util, parent, false);
        return new VolunteerUtilsHolder(itemView, context, clickListener);
    }

    public void bindHolder(@NonNull VolunteerUtilsHolder holder, int position) {
        holder.bind(tools.get(position), position);
    }

    @Override
    public int getItemCount() {
        return tools == null ? 0 : tools.size();
    }

    public void setTools(List<TeamVolunteerUtilsWrapper.TeamVolunteerTool> wrapperTools) {
        // A null list is ignored, keeping the current tools.
        if (wrapperTools == null) return;
        this.tools = wrapperTools;
        notifyDataSetChanged();
    }

    public List<TeamVolunteerUtilsWrapper.TeamVolunteerTool> getTools() {
        return tools;
    }

    public void updateWarmTool(TeamVolunteerUtilsWrapper.TeamVolunteerTool wrapperTool) {
        if (tools == null || tools.isEmpty() || wrapperTool == null) return;
        int position = -1;
        try {
            // The loop does not stop at a match, so the last WARM_FIELD entry wins; for types [A,
            // WARM_FIELD, B] position becomes 1, and with no match it stays -1 and nothing
            // changes.
            for (int i = 0; i < tools.size(); i++) {
                TeamVolunteerUtilsWrapper.TeamVolunteerTool temp = tools.get(i);
                if (temp != null && TextUtils.equals("WARM_FIELD", temp.type)) {
                    position = i;
                }
            }

            if (position >= 0 && position < tools.size()) {
                // Replaces the entry inside the list last given to setTools and redraws just that
                // row.
                tools.set(position, wrapperTool);
                notifyItemChanged(position);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static class VolunteerUtilsHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        private View rootView;

        private Context context;

        private ViewIndexListener clickListener;

        public VolunteerUtilsHolder(View itemView, Context context, ViewIndexListener listener) {
            super(itemView);
            this.context = context;
            this.rootView = itemView;
            this.clickListener = listener;
            titleView = itemView.findViewById(R.id.tv_content);

            int bgColor = context.getResources().getColor(R.color.color_f9f9f9);
            CommonUtils.setStrokedBackground(titleView, 1, bgColor, bgColor, bgColor, bgColor, CommonUtils.dpToPx(context, 14f));

            // Width per cell is the screen width minus 75dp, split three ways; on a 1080px screen
            // at density 3, 75dp is 225px, giving (1080 - 225) / 3 = 285px.
            int itemWidth = (AppConstants.screenWidth - CommonUtils.dpToPx(context, 75f)) / 3;

            ViewGroup.LayoutParams lp = titleView.getLayoutParams();
            // Fallback when the title view carries no layout params: wrap-content width, which is
            // overwritten below, and a 28dp height.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dpToPx(context, 28));
            }
            lp.width = itemWidth;
            titleView.setLayoutParams(lp);

        }

        public void bind(TeamVolunteerUtilsWrapper.TeamVolunteerTool wrapperTool, int position) {
            if (wrapperTool == null) return;
            titleView.setText(wrapperTool.title);
            // The listener is replaced on each bind and captures the tool and position from that
            // bind; the callback runs before the click event is reported.
            rootView.setOnClickListener(v -> {
                if (ClickFilter.isFastClick() || this.clickListener == null) return;
                clickListener.onItemClick(rootView, position);
                EventReporter.report("click", wrapperTool.id, 35, 0, "", "");

            });

            // Sent on every bind, so a row that is scrolled back into view or refreshed reports
            // again.
            EventReporter.report("view", wrapperTool.id, 35, 0, "", "");

        }
    }
}
