/*
 * Shows recommended chat groups in a RecyclerView, one row per group with avatar, name, member
 * count, description and a join button. The owning activity replaces the data through
 * updateGroups, which redraws every row. Binding a row reports a "view" event. Tapping join first
 * sends the join request and then reports a "click" event. The request's callback shows toasts,
 * updates POI-related preferences and, on success, opens the group chat screen.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupRecommendData;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.chatroom.bean.JoinGroupEvent;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterRecommendGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Starts empty so getItemCount works before updateGroups is first called.
     */
    private List<GroupRecommendData> groups = new ArrayList<>();

    public MessageCenterRecommendGroupAdapter(Activity activity) {
        this.activity = activity;
    }

    public void updateGroups(List<GroupRecommendData> data) {
        // A null list becomes an empty one so getItemCount never dereferences null; a non-null
        // list is kept by reference, not copied.
        groups = data == null ? new ArrayList<>() : data;
        // Full refresh: every visible row binds again and so reports another view event.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one row type exists, so viewType is ignored; attachToRoot is false because
        // RecyclerView attaches the row itself.
        return new MessageCenterRecommendGroupHolder(LayoutInflater.from(activity).inflate(R.layout.item_message_center_recommend_group, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MessageCenterRecommendGroupHolder) holder).bind(groups.get(position), position);
    }

    /**
     * Inner, non-static class so the row can use the adapter's activity for sizing, preferences
     * and navigation.
     */
    public class MessageCenterRecommendGroupHolder extends RecyclerView.ViewHolder {
        private ETNetworkImageView avatarView;
        private TextView nameView;
        private TextView numberView;
        private TextView descView;
        private TextView joinView;

        public MessageCenterRecommendGroupHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused across binds.
            avatarView = itemView.findViewById(R.id.et_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            numberView = itemView.findViewById(R.id.tv_number);
            descView = itemView.findViewById(R.id.tv_desc);
            joinView = itemView.findViewById(R.id.tv_join);
            // 设置圆角显示
            avatarView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
            // 设置圆角像素大小
            avatarView.setImageRoundedPixel(CommonUtils.dpToPx(activity, 5.0F));
        }

        public void bind(final GroupRecommendData group, int position) {
            // A null entry returns early, so the row keeps whatever the previous bind put in its
            // views.
            if (group == null) {
                return;
            }

            // Runs on every bind, so a row scrolled back into view is reported again.
            trackEvent("view", group);

            nameView.setText(group.group_name);
            // A count of 12 shows "12人"; zero or a negative count shows blank text.
            if (group.group_member_num > 0) {
                numberView.setText(group.group_member_num + "人");
            } else {
                numberView.setText("");
            }
            // A null or empty description is hidden with GONE so it takes no space.
            if (TextUtils.isEmpty(group.desc)) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(group.desc);
            }
            avatarView.loadImage(group.group_avatar, R.drawable.person_default);
            // Each bind replaces the listener, so a tap always acts on the group bound last.
            joinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinGroup(group);
                    trackEvent("click", group);
                }
            });
        }

        private void trackEvent(String action, GroupRecommendData group) {
            try {
                String info = "";
                JSONObject jsonObject = new JSONObject();
                String type = "";
                // A null group_type is mapped to "" because switching on a null String throws
                // NullPointerException. POI_GROUP gives "2", FAMILY_GROUP "1", GIS_GROUP "3", and
                // any other value leaves type as "".
                switch (group.group_type == null ? "" : group.group_type) {
                    case "POI_GROUP":
                        type = "2";
                        break;
                    case "FAMILY_GROUP":
                        type = "1";
                        break;
                    case "GIS_GROUP":
                        type = "3";
                        break;
                }

                jsonObject.put("chat_type", type);
                jsonObject.put("groupid", group.group_id + "");
                info = jsonObject.toString();
                EventReporter.report(action, -1104L, 35, 0, "", info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void joinGroup(GroupRecommendData group) {
            // Without a type, no request or toast is sent, though the click listener still reports
            // the click event afterwards.
            if (group == null || TextUtils.isEmpty(group.group_type)) {
                return;
            }
            CommonUtils.showToast("正在加入");
            // Posted before the request, so listeners hear of it whether or not the join succeeds.
            EventBus.getDefault().post(new JoinGroupEvent());
            GroupApi.joinGroup(activity, group.group_id + "", group.group_type, new NetCallback<NetResponse>() {
                @Override
                public void onSuccess(NetResponse result) {
                    // Status 1000 counts as success; any other status shows the server's desc
                    // text.
                    if (result.status == 1000) {
                        CommonUtils.showToast("加群成功");
                        // 对POI群聊，本地维护placeHolder的数据
                        if (TextUtils.equals("POI_GROUP", group.group_type)) {
                            AppPreferences preferences = AppPreferences.getInstance(activity);
                            // After a successful POI join, the POI team flag is set and the
                            // choose-POI-process flag is cleared.
                            preferences.setPoiTeam(true);
                            preferences.setChoosePoiProcess(false);
                        }

                        // 跳转到聊天页面
                        RecentContactsResultBean.RecentContactsBean bean = new RecentContactsResultBean.RecentContactsBean();
                        // Only these four fields are filled on the bean passed to
                        // MultiChatActivity.start.
                        bean.im_group_id = group.im_group_id;
                        bean.group_id = group.group_id;
                        bean.name = group.group_name;
                        bean.group_type = group.group_type;
                        MultiChatActivity.start(activity, bean, true);
                    } else {
                        CommonUtils.showToast(result.desc);
                        // 对POI群聊，本地维护placeHolder的数据
                        if (TextUtils.equals("POI_GROUP", group.group_type)) {
                            AppPreferences preferences = AppPreferences.getInstance(activity);
                            // On a failed POI join, status 8507 sets the choose-POI-process flag
                            // and any other status clears it.
                            if (result.status == 8507) {
                                preferences.setChoosePoiProcess(true);
                            } else {
                                preferences.setChoosePoiProcess(false);
                            }
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // A network error only shows a generic message and leaves preferences
                    // unchanged.
                    CommonUtils.showResToast(R.string.server_error);
                }
            });
        }
    }
}
