package cn.ralvitor.ecalendar.chatroom.api;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.group.GroupCreateResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupCreateVerifyResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendAddResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendResultBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The requests of creating a group: whether the user may, whom to invite, and the creation.
 */
public class GroupCreateApi {
    private static final String CREATE = "https://task.app.example/task/api/coin/auth/group/create/";

    private static Map<String, String> signed(Map<String, String> map) {
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        return map;
    }

    /** Whether the user may create a group now. */
    public static void verifyGroupCreate(Context context, NetRequestHelper.Callback<GroupCreateVerifyResultBean> callback) {
        NetRequestHelper.getObject(null, context, CREATE + "verify", signed(new HashMap<String, String>()),
                GroupCreateVerifyResultBean.class, callback);
    }

    /** The friends to invite into a new group. */
    public static void getGroupCreateFriends(Context context, NetRequestHelper.Callback<GroupInviteFriendResultBean> callback) {
        NetRequestHelper.getObject(null, context, CREATE + "friends", signed(new HashMap<String, String>()),
                GroupInviteFriendResultBean.class, callback);
    }

    /** A page of the friends to invite; with a group id, those not yet in that group. */
    public static void getGroupInviteFriends(Context context, int page, String groupId,
                                             NetRequestHelper.Callback<GroupInviteFriendAddResultBean> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        if (!TextUtils.isEmpty(groupId)) {
            map.put("group_id", groupId);
        }
        NetRequestHelper.getObject(null, context, CREATE + "invite/friends", signed(map),
                GroupInviteFriendAddResultBean.class, callback);
    }

    /** Creates the group that the JSON describes. */
    public static void createGroup(Context context, String groupJson, NetRequestHelper.Callback<GroupCreateResultBean> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("group", groupJson);
        NetRequestHelper.postObject(null, context, CREATE.substring(0, CREATE.length() - 1), signed(map),
                GroupCreateResultBean.class, callback);
    }
}
