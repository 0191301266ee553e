/*
 * Binds one row in a list of the user's teams and handles its two buttons. bindData shows the
 * avatar, the group name, an optional member count and a colored stats line, and stores the bean
 * in team. onClick reads that stored bean. The enter button opens MultiChatActivity with a
 * RecentContactsBean built from the team's ids and name, and the data button opens the team's data
 * page in WebViewActivity. Teams marked new_crew get an extra stats segment for the number of
 * red-packet senders.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.MyPoiTeamBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class PoiTeamHolder extends BaseLayoutView {

    private ETNetworkImageView avatarView;
    private TextView nameView;
    private TextView countView;
    private TextView enterView;
    private TextView dataView;
    private TextView contentText;
    private MyPoiTeamBean team;

    public PoiTeamHolder(Activity activity) {
        super(activity);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_my_poi_team_list;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void initViews() {
        avatarView = contentView.findViewById(R.id.iv_avatar);
        nameView = contentView.findViewById(R.id.tv_name);
        countView = contentView.findViewById(R.id.tv_count);
        enterView = contentView.findViewById(R.id.tv_enter);
        dataView = contentView.findViewById(R.id.tv_data);
        contentText = contentView.findViewById(R.id.tv_content);

        // Rounded corners of 10dp, converted to pixels for the current screen density.
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        avatarView.setImageRoundedPixel(CommonUtils.dpToPx(activity, 10));
    }

    public void bindData(MyPoiTeamBean team, int position) {
        // Binding is skipped for a null team or when CommonUtils.isContextAlive reports the
        // activity is not alive. In that case the row keeps its earlier contents and earlier team.
        if (team == null || !CommonUtils.isContextAlive(activity))
            return;
        // Kept so that button clicks act on the team this row currently shows.
        this.team = team;
        avatarView.loadImage(team.avatar, R.drawable.person_default_team);
        nameView.setText(team.group_name);
        // A positive staff_num is formatted into the people-count string; zero or a negative value
        // hides the count.
        if (team.staff_num > 0) {
            countView.setText(activity.getString(R.string.current_people_num, team.staff_num));
            countView.setVisibility(View.VISIBLE);
        }else {
            countView.setVisibility(View.GONE);
        }
        if (team.new_crew) {
            // Labels are given color_666666 and numbers color_101010, and segments are separated
            // by two spaces. For example, red_packets 3, red_packet_sender_num 2 and aid_point 50
            // produce "发红包3  红包人数2  小队贡献50".
            SpannableStringBuilder builder = new SpannableStringUtils.SpannableBuilder()
                    .append("发红包")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_666666))
                    .append(team.red_packets + "")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_101010))
                    .append("  红包人数")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_666666))
                    .append(team.red_packet_sender_num + "")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_101010))
                    .append("  小队贡献")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_666666))
                    .append(team.aid_point + "")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_101010))
                    .create();
            contentText.setText(builder);
        }else {
            // Same as above without the sender-count segment, for example "发红包3  小队贡献50".
            SpannableStringBuilder builder = new SpannableStringUtils.SpannableBuilder()
                    .append("发红包")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_666666))
                    .append(team.red_packets + "")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_101010))
                    .append("  小队贡献")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_666666))
                    .append(team.aid_point + "")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_101010))
                    .create();
            contentText.setText(builder);
        }
        // The holder itself is the listener; onClick tells the two buttons apart by view id.
        enterView.setOnClickListener(this);
        dataView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_enter) {
            // Guards clicks that could arrive before any successful bind.
            if (team == null)
                return;
            // 进入群聊
            RecentContactsResultBean.RecentContactsBean recent = new RecentContactsResultBean.RecentContactsBean();
            // The chat entry is built from the team: im_group_id is copied as is, the team id
            // becomes group_id and group_name becomes name.
            recent.im_group_id = team.im_group_id;
            recent.group_id = team.id;
            recent.name = team.group_name;
            MultiChatActivity.start(activity, recent);
        }else if (id == R.id.tv_data) {
            if (team == null)
                return;
            // 群资料
            final String url = String.format("https://h5.news-app.example/team/group_data.html?" +
                    "no_share=1&group_id=%1$s", team.id + "");
            WebViewActivity.openWebView(activity, url);
        }
    }

}
