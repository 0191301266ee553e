/*
 * Builds a list card for a recommended chat group from the inherited contentView. bindGroup fills
 * icon, name and member count and wires two taps, one opening the group's home page and one
 * joining the group. Joining needs a logged-in user and a non-empty groupType, and a join with
 * status 1000 opens the group chat with a contact record built from the bound group. Both taps
 * send the same click event before acting.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.TeamHomeActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class LocalGisHolder extends BaseLayoutView {
    private ETNetworkImageView avatarView;
    private TextView nameView;
    private TextView groupNumView;
    private TextView joinView;
    private ETADLayout adLayout;

    public LocalGisHolder(Activity activity) {
        super(activity);

        // initViews looks up children in contentView, so it has to run after super(activity).
        initViews();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_local_gis;
    }

    @Override
    public void initViews() {
        adLayout = contentView.findViewById(R.id.etAdLayout);
        avatarView = contentView.findViewById(R.id.iv_gis_avatar);
        nameView = contentView.findViewById(R.id.tv_gis_name);
        groupNumView = contentView.findViewById(R.id.tv_group_num);
        joinView = contentView.findViewById(R.id.tv_join);
    }

    public void bindGroup(final Life_ItemBean.GroupInfo2 group) {
        // A null group leaves the card showing whatever was bound before, listeners included.
        if (group == null) {
            return;
        }

        avatarView.loadImage(group.icon, R.drawable.person_default_team);
        nameView.setText(group.name == null ? "" : group.name);
        // Zero or a negative count clears the label; otherwise, e.g., 25 is placed into the fixed
        // template.
        if (group.number > 0) {
            groupNumView.setText(String.format("当前%1$s人", group.number));
        } else {
            groupNumView.setText("");
        }

        // Listeners are replaced on every bind, so they always hold the most recently bound group.
        joinView.setOnClickListener((View v) -> {
            EventReporter.report("click", -2011L, 28,
                    0, "", "");
            joinGroup(group);
        });

        adLayout.setOnClickListener(v -> {
            EventReporter.report("click", -2011L, 28,
                    0, "", "");
            TeamHomeActivity.openActivity(activity, "" + group.id);
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void joinGroup(final Life_ItemBean.GroupInfo2 group) {
        // Login is checked first; a logged-out user is sent to the login screen and no request is
        // made.
        if (!LoginHelper.isLoggedIn(activity)) {
            RegistAndLoginActivity.openLoginActivity(activity, CommonUtils.getStringRes(R.string.please_login));
            return;
        }

        // Without a groupType the join is skipped with no message.
        if (group == null || TextUtils.isEmpty(group.groupType)) {
            return;
        }

        CommonUtils.showToast("正在加入");
        GroupApi.joinGroup(activity, group.id + "", group.groupType, new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse response) {
                // Only status 1000 counts as joined; other statuses show the server's desc as a
                // toast.
                if (response.status == 1000) {
                    CommonUtils.showToast("加群成功");
                    // The chat screen gets a contact record built from the bound group's ids, name
                    // and type.
                    RecentContactsResultBean.RecentContactsBean groupInfo = new RecentContactsResultBean.RecentContactsBean();
                    groupInfo.im_group_id = group.imGroupId;
                    groupInfo.group_id = group.id;
                    groupInfo.name = group.name;
                    groupInfo.group_type = group.groupType;

                    MultiChatActivity.start(activity, groupInfo, true);
                } else {
                    CommonUtils.showToast(response.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Request failures show a generic server error message.
                CommonUtils.showResToast(R.string.server_error);
            }
        });
    }
}
