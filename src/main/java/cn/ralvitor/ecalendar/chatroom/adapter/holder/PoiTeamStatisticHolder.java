/*
 * Binds one row of a team statistics table that compares each value with its target. mode is fixed
 * at construction. Mode 2 shows red packets and contribution points in two value columns, and any
 * other mode adds a third column for red-packet sender count. Each value cell is selected when it
 * is below its target or when the target is zero or less, so the layout can style the cell
 * differently. Alternate rows are tinted.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.MyPoiTeamBean;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.lannenia.story.R;

public class PoiTeamStatisticHolder extends BaseLayoutView {

    private LinearLayout itemLayout;
    private TextView titleView0;
    private TextView titleView1;
    private TextView titleView2;
    private TextView titleView3;
    /**
     * 2 selects the two-value layout; any other value selects the three-value layout.
     */
    private int mode;

    public PoiTeamStatisticHolder(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_my_poi_team_statistic;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initViews() {
        itemLayout = contentView.findViewById(R.id.ll_item);
        titleView0 = contentView.findViewById(R.id.tv_title0);
        titleView1 = contentView.findViewById(R.id.tv_title1);
        titleView2 = contentView.findViewById(R.id.tv_title2);
        titleView3 = contentView.findViewById(R.id.tv_title3);
    }

    public void bindData(MyPoiTeamBean team, int position) {
        if (team == null)
            return;
        // Stripes the table: odd positions such as 1 and 3 get color_fbfbfb, and even positions
        // get the transparent color.
        if (position % 2 == 1) {
            itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_fbfbfb));
        }else {
            itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        }
        titleView0.setText(team.group_name);
        if (mode == 2) {
            titleView1.setText(team.red_packets + "");
            // For example, 4 red packets against a target of 5 is selected and 5 against 5 is not;
            // a target of 0 selects the cell regardless of the value.
            titleView1.setSelected(team.red_packets < team.target_red_packets || team.target_red_packets <= 0);
            titleView2.setText(team.aid_point + "");
            // Selected when aid_point is not at least target_aid_point, or when no positive target
            // is set.
            titleView2.setSelected(!(team.aid_point >= team.target_aid_point) || team.target_aid_point <= 0);
            // The two-value layout has no third column.
            titleView3.setVisibility(View.GONE);
        }else {
            titleView1.setText(team.red_packets + "");
            titleView1.setSelected(team.red_packets < team.target_red_packets || team.target_red_packets <= 0);
            titleView2.setText(team.red_packet_sender_num + "");
            // Sender count uses the same rule: below target, or no positive target, marks the cell
            // selected.
            titleView2.setSelected(team.red_packet_sender_num < team.target_red_packet_sender_num ||
                    team.target_red_packet_sender_num <= 0);
            titleView3.setText(team.aid_point + "");
            titleView3.setSelected(!(team.aid_point >= team.target_aid_point) || team.target_aid_point <= 0);
            titleView3.setVisibility(View.VISIBLE);
        }
    }

}
