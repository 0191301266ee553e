/*
 * Shows a single group on its own, using the same avatar, name, description and info-line layout
 * as the list row, inside a LinearLayout root. If the group has no description, a default string
 * is filled in. Every bind reports a "view" event, and a tap reports "click" and then opens the
 * group's team home page. All events use the fixed mark -2053, whatever position the group is at.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.TeamHomeActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeGroupSingleItemHolder extends BaseLayoutView {

    private LinearLayout rootLayout;

    private ETNetworkImageView avatarView;
    private TextView nameView;
    private TextView infoView;
    private TextView descView;

    /**
     * The base constructor must finish first, because initViews looks up its children in
     * contentView.
     */
    public LifeGroupSingleItemHolder(Activity activity) {
        super(activity);
        initViews();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_local_group_view_single;
    }

    @Override
    public void initViews() {
        rootLayout = contentView.findViewById(R.id.ll_root);

        avatarView = contentView.findViewById(R.id.iv_avatar);
        nameView = contentView.findViewById(R.id.tv_name);
        infoView = contentView.findViewById(R.id.tv_group_info);
        descView = contentView.findViewById(R.id.tv_group_desc);
    }

    public void bindItem(final Life_ItemBean.GroupInfo2 groupInfo2 ) {
        if (groupInfo2 == null) {
            return;
        }
        trackGroupEvent("view", groupInfo2);
        avatarView.loadImage(groupInfo2.icon, R.drawable.person_default_team);
        nameView.setText(groupInfo2.name);
        // The default text is written back into the bean itself. Any other code holding the same
        // GroupInfo2 will see this default from now on, and later binds will not find the
        // description empty.
        if (TextUtils.isEmpty(groupInfo2.desc)){
            groupInfo2.desc=CommonUtils.getStringRes(R.string.local_default_desc);
        }
        descView.setText(groupInfo2.desc);

        // The label is shown in the theme colour, and the member count plus the last-active text
        // are shown in grey. For example, no label, number 5 and friendly "1小时前" give "5人 | 1小时前".
        SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder();
        String info = "";
        boolean hasInfo = false;
        if (!TextUtils.isEmpty(groupInfo2.label)) {
            hasInfo = true;
            builder = builder.append((CharSequence) groupInfo2.label).setForegroundColor(activity.getResources().getColor(R.color.color_theme));
        }
        if (groupInfo2.number > 0) {
            info += (hasInfo ? " | " : "") + groupInfo2.number + "人";
        }
        String friendly = CommonUtils.formatTimestamp(groupInfo2.lastActiveTime, groupInfo2.serverTime);
        if (!TextUtils.isEmpty(friendly)) {
            info += " | " + friendly;
        }
        if (!TextUtils.isEmpty(info)) {
            builder = builder.append((CharSequence) info).setForegroundColor(activity.getResources().getColor(R.color.color_666666));
        }
        infoView.setText(builder.create());

        // Each bind replaces this listener, so a tap reports and opens the group bound most
        // recently.
        rootLayout.setOnClickListener(v -> {
            trackGroupEvent("click", groupInfo2);
            TeamHomeActivity.openActivity(activity, "" + groupInfo2.id);
        });
    }

    /**
     * The group id is sent as a string under "groupid". A JSONException is only printed, and the
     * report goes out anyway.
     */
    private void trackGroupEvent(String accountKey, Life_ItemBean.GroupInfo2 groupInfo2) {
        JSONObject object = new JSONObject();
        try {
            object.put("groupid", "" + groupInfo2.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The mark is always -2053 for this holder, for both view and click events.
        EventReporter.report(accountKey, -2053L, 28, 0, "", object.toString());
    }

    /**
     * This is intentionally empty, because the tap behaviour lives in the rootLayout listener.
     */
    @Override
    public void onClick(View view) {
    }

}
