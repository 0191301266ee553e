/*
 * Builds and sends the app's group-related HTTP requests: group home pages, member lists and
 * moderation, share codes, POI and GIS crews, and local-group settings. Every method is static and
 * keeps no state; each fills a HashMap of query parameters, lets CommonParams.addCommonParams add
 * the shared fields, and in most methods then stores CommonUtils.signParamsMap's result under
 * app_sign before handing the map, an endpoint, a response bean class and the caller's callback to
 * NetRequestHelper. Methods that send location or POI data also build a JSONObject body, either
 * from a PoiData passed in or from the LocationHelper singleton, and send it as a POST through
 * requestWithBody. Where a method has a guard clause, missing required input makes it return
 * without sending anything or calling the callback. checkPoiDistribution is the only method that
 * handles its own response, writing the outcome into AppPreferences and posting a sticky
 * GroupInfoEvent.
 */
package cn.ralvitor.ecalendar.chatroom.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.bean.gson.FriendBindResultBean;
import cn.ralvitor.ecalendar.bean.gson.ProductInfoResultBean;
import cn.ralvitor.ecalendar.bean.gson.StatusResponseBean;
import cn.ralvitor.ecalendar.bean.gson.TeamQuickReplyWrapper;
import cn.ralvitor.ecalendar.bean.gson.TeamSettingsResult;
import cn.ralvitor.ecalendar.bean.gson.TeamShareResultBean;
import cn.ralvitor.ecalendar.bean.gson.TeamStatisticsResultBean;
import cn.ralvitor.ecalendar.bean.gson.TeamVolunteerUtilsWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.CommunicateTeamResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.DistInfoResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupHomeBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfoResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupListBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMembersBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupRemindWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.GroupShareCodeBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupShareCodeDetailBean;
import cn.ralvitor.ecalendar.bean.gson.group.InvitePoiCrewInfoBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.bean.gson.group.PoiInviteShareBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiJoinBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiNearbyMembersBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiTeamListBean;
import cn.ralvitor.ecalendar.bean.gson.group.SquareLocalInfoBean;
import cn.ralvitor.ecalendar.bean.net.UserProfileGroupResponseBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.eventbus.event.GroupInfoEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use GroupApi.fetchGroupHome(...) and similar without an
 * instance; the class holds no fields of its own.
 */
public class GroupApi extends RequestCollector {

    /**
     * Picks the home endpoint from groupFrom. A value of 0 goes to requestGroupHome, where isHas
     * picks the URL. Any other value, for example 1 or -1, goes to fetchGisGroupHome, and isHas is
     * then ignored.
     */
    public static void fetchGroupHome(Context context, String groupId, boolean isHas, int groupFrom, NetRequestHelper.Callback<GroupInfoResultBean> callback) {
        // Only the exact value 0 takes the first branch; there is no check for specific non-zero
        // values.
        if (groupFrom == 0) {
            requestGroupHome(context, groupId, isHas, callback);
        } else {
            fetchGisGroupHome(context, groupId, callback);
        }
    }

    /**
     * GET for a group's home data, parsed into GroupInfoResultBean. isHas true selects the home/v2
     * path and false selects the plain home path; the parameters are the same either way.
     */
    public static void requestGroupHome(Context context, String groupId, boolean isHas, NetRequestHelper.Callback<GroupInfoResultBean> callback) {
        Map<String, String> map = new HashMap<>();
        // group_id is left out of the query entirely when the id is null or empty, rather than
        // being sent blank.
        if (!TextUtils.isEmpty(groupId))
            map.put("group_id", groupId);
        // The shared parameters must be in the map before signing, so that signParamsMap sees
        // them; the same order is kept throughout this class.
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        // The signature is computed from the map as it is at this moment, so any key added after
        // this line would not be part of that computation. app_sign is therefore always the last
        // key put.
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                isHas ? "https://task.app.example/task/api/coin/auth/group/management/home/v2" : "https://task.app.example/task/api/coin/auth/group/management/home", map, GroupInfoResultBean.class, callback);
    }

    /**
     * Paged GET of group members. The endpoint depends on type: POI, family and communicate groups
     * share one path, and GIS groups use the gis path. p and pageSize are sent as page and size.
     */
    public static void fetchGroupMembers(Context context, String type, String groupId, int p, int pageSize, NetRequestHelper.Callback<GroupMembersBean> callback) {
        String url = "";

        // The POI, family and communicate checks run before the GIS check, so a type that
        // satisfies one of the first three always takes the first path.
        if (GroupInfo.isPoiGroup(type) || GroupInfo.isFamilyGroup(type) || GroupInfo.isCommunicateGroup(type)) {
            url = "https://task.app.example/task/api/coin/auth/group/management/members";
        } else if (GroupInfo.isGisGroup(type)) {
            url = "https://task.app.example/task/api/coin/auth/gis/group/management/members";
        }
        // A type that matches none of the four kinds leaves url as "", and the method returns here
        // without sending a request or calling the callback.
        if (TextUtils.isEmpty(url)) return;

        Map<String, String> map = new HashMap<>();
        map.put("group_id", groupId);
        // Appending "" turns the int into its decimal text, so page 2 is sent as "2".
        map.put("page", p + "");
        map.put("size", pageSize + "");


        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                url, map, GroupMembersBean.class, callback);
    }

    /**
     * Same type-based selection, early return and parameters as fetchGroupMembers, but it calls
     * the members/v2 paths. The result is still parsed into GroupMembersBean.
     */
    public static void fetchGroupMembersV2(Context context, String type, String groupId, int p, int pageSize, NetRequestHelper.Callback<GroupMembersBean> callback) {
        String url = "";

        if (GroupInfo.isPoiGroup(type) || GroupInfo.isFamilyGroup(type) || GroupInfo.isCommunicateGroup(type)) {
            url = "https://task.app.example/task/api/coin/auth/group/management/members/v2";
        } else if (GroupInfo.isGisGroup(type)) {
            url = "https://task.app.example/task/api/coin/auth/gis/group/management/members/v2";
        }
        // As in fetchGroupMembers, an unrecognised type leaves url empty, so no request is made
        // and the callback never runs.
        if (TextUtils.isEmpty(url)) return;

        Map<String, String> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("page", p + "");
        map.put("size", pageSize + "");


        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                url, map, GroupMembersBean.class, callback);
    }


    /**
     * Sends a member-level POST to a URL the caller supplies, with group_id and member_uid. This
     * lets one method serve several member operations.
     */
    public static void postMemberAction(Context context, String url, String groupId, String memberUid, NetRequestHelper.Callback<NetResponse> callback) {
        // An empty or null url makes the method return silently; the callback is not invoked.
        if (TextUtils.isEmpty(url)) return;
        Map<String, String> map = new HashMap<>();
        // Unlike kickGroupMember, these two keys are put without an emptiness check, so whatever
        // the caller passes goes into the map.
        map.put("group_id", groupId);
        map.put("member_uid", memberUid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                url, map, NetResponse.class, callback);
    }


    /**
     * Identical request to postMemberAction. The only difference is that it takes a
     * NetRequestHelper.NetCallback instead of a Callback, so it reaches a different postObject
     * overload.
     */
    public static void postMemberActionWithCallback(Context context, String url, String groupId,
                                                    String memberUid, NetRequestHelper.NetCallback<NetResponse> callback) {
        if (TextUtils.isEmpty(url)) return;
        Map<String, String> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("member_uid", memberUid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                url, map, NetResponse.class, callback);
    }

    /**
     * POST that leaves the group named by groupId. The id is added only when it is non-empty; the
     * response is read as a plain NetResponse.
     */
    public static void leaveGroup(Context context, String groupId, NetRequestHelper.Callback<NetResponse> callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(groupId))
            map.put("group_id", groupId);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                "https://task.app.example/task/api/coin/auth/group/management/leave", map, NetResponse.class, callback);
    }

    /**
     * Invites a friend into a group. group_id and friend_uid travel in the JSON body, not in the
     * query, so the signed map holds only the common parameters.
     */
    public static void addFriendToGroup(Context context, String groupId, String uid, NetRequestHelper.NetCallback<NetResponse> callback) {
        Map<String, String> map = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        // The signature is computed before the body is built. It covers the query map only, and
        // that map carries no group or friend id.
        map.put("app_sign", CommonUtils.signParamsMap(map));

        // Null or empty ids are left out of the body. With both missing, the body is the empty
        // object "{}".
        JSONObject jo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(groupId))
                jo.put("group_id", groupId);
            if (!TextUtils.isEmpty(uid))
                jo.put("friend_uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetRequestHelper.requestWithBody(null, context, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/group/invite/join", map, jo.toString(), false, NetResponse.class, callback);
    }

    /**
     * POST that removes a member from an ordinary group. Each id is added only when non-empty. It
     * uses NetCallback, while the GIS variant below takes a Callback.
     */
    public static void kickGroupMember(Context context, String groupId, String uid, NetRequestHelper.NetCallback<NetResponse> callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(groupId))
            map.put("group_id", groupId);
        if (!TextUtils.isEmpty(uid))
            map.put("member_uid", uid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                "https://task.app.example/task/api/coin/auth/group/management/kick", map, NetResponse.class, callback);
    }

    /**
     * Same parameters as kickGroupMember, but it posts to the gis management kick path and accepts
     * a NetRequestHelper.Callback.
     */
    public static void kickGisMember(Context context, String groupId, String uid, NetRequestHelper.Callback<NetResponse> callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(groupId))
            map.put("group_id", groupId);
        if (!TextUtils.isEmpty(uid))
            map.put("member_uid", uid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                "https://task.app.example/task/api/coin/auth/gis/group/management/kick", map, NetResponse.class, callback);
    }

    /**
     * GET for a group's share code. This endpoint names the group id gid, not group_id as most
     * other calls here do.
     */
    public static void fetchGroupShareCode(Context context, String groupId, NetRequestHelper.NetCallback<GroupShareCodeBean> callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(groupId))
            map.put("gid", groupId);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                "https://task.app.example/task/api/coin/auth/group/share/code", map, GroupShareCodeBean.class, callback);
    }

    /**
     * Posts a share code to bind. The code is written to MLog before the request, and a null or
     * empty code is simply not included in the parameters.
     */
    public static void bindShareCode(Context context, String code, NetRequestHelper.NetCallback<FriendBindResultBean> callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(code))
            map.put("code", code);
        MLog.d("postShareCodeBind", code);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                "https://task.app.example/task/api/coin/auth/group/share/bind", map, FriendBindResultBean.class, callback);
    }

    /**
     * Looks up the details of a share code. fuid is sent under the key uid. Unlike bindShareCode,
     * the path is under common rather than auth, and the request is a GET.
     */
    public static void fetchShareCodeDetail(Context context, String code, String fuid, NetRequestHelper.NetCallback<GroupShareCodeDetailBean> callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(code))
            map.put("code", code);
        if (!TextUtils.isEmpty(fuid))
            map.put("uid", fuid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                "https://task.app.example/task/api/coin/common/group/share/bind", map, GroupShareCodeDetailBean.class, callback);
    }

    /**
     * Paged GET of the user's groups. page is added after the common parameters but before
     * app_sign, so it is still covered by the signature.
     */
    public static void fetchGroupList(Context context, int pageNumber, NetRequestHelper.NetCallback<GroupListBean> callback) {
        Map<String, String> map = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("page", "" + pageNumber);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                "https://task.app.example/task/api/coin/auth/group/management/groups", map, GroupListBean.class, callback);
    }


    /**
     * GET for the group_home management page. groupId is put without a guard, so an empty or null
     * id reaches the map unchanged.
     */
    public static void fetchGroupManagementHome(Context context, String groupId, NetRequestHelper.NetCallback<GroupHomeBean> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("group_id", groupId);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                "https://task.app.example/task/api/coin/auth/group/management/group_home", map, GroupHomeBean.class, callback);
    }


    /**
     * Fetches a group's feed posts from the client host rather than the task host. The result is
     * delivered through a ContextCallback as a CommunityFeedResultBean.
     */
    public static void fetchGroupPosts(Context context, String gid, NetRequestHelper.ContextCallback<CommunityFeedResultBean> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("group_id", gid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                "https://client.app.example/client/api/group/posts/v2", map, CommunityFeedResultBean.class, callback);
    }

    /**
     * POST request to join a group. msg is sent as apply_reason only when it is non-empty, so a
     * request with no reason simply omits the key.
     */
    public static void applyToJoinGroup(Context context, String groupId, String msg, NetRequestHelper.NetCallback<NetResponse> callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(groupId))
            map.put("group_id", groupId);
        if (!TextUtils.isEmpty(msg))
            map.put("apply_reason", msg);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                "https://task.app.example/task/api/coin/auth/group/management/join", map, NetResponse.class, callback);
    }

    /**
     * Renames the group. A null or empty groupName is left out of the parameters rather than sent
     * as an empty name.
     */
    public static void updateGroupNick(Context context, String groupId, String groupName, NetRequestHelper.NetCallback<NetResponse> callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(groupId))
            map.put("group_id", groupId);
        if (!TextUtils.isEmpty(groupName))
            map.put("group_name", groupName);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                "https://task.app.example/task/api/coin/auth/group/management/update_nick", map, NetResponse.class, callback);
    }


    /**
     * Posts the device's current location, together with the chosen POI, to the distribution check
     * endpoint. The response is handled here instead of being passed to a caller, which is why the
     * method takes no callback and uses the application context.
     */
    public static void checkPoiDistribution(String poiLocation, String poiName, String poiId) {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject jo = new JSONObject();
        LocationHelper locationHelper = LocationHelper.getInstance(ApplicationManager.appContext);
        try {
            jo.put("ad_code", locationHelper.getAdCode());
            jo.put("city_code", locationHelper.getCityCode());
            jo.put("city_name", locationHelper.getCityName());
            jo.put("province", locationHelper.getProvince());
            jo.put("district", locationHelper.getDistrict());
            // Location is sent as "longitude,latitude" with no space. For example, longitude 116.4
            // and latitude 39.9 become "116.4,39.9".
            jo.put("user_location", locationHelper.getLongitude() + "," + locationHelper.getLatitude());
            jo.put("form_address", locationHelper.getFormAddress());
            jo.put("poi_location", poiLocation);
            jo.put("poi_name", poiName);
            jo.put("poi_id", poiId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));

        // The body carries all the location and POI fields, while the signed query map carries
        // only the common parameters.
        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/poicrew/dist/check",
                map, jo.toString(), false, DistInfoResultBean.class, new NetRequestHelper.NetCallback<DistInfoResultBean>() {
            @Override
            public void onSuccess(DistInfoResultBean bean) {
                super.onSuccess(bean);
                AppPreferences ap = AppPreferences.getInstance(ApplicationManager.appContext);
                // The flag is cleared before the switch, so a true value left by an earlier check
                // does not survive. Only status 8507 sets it back to true.
                ap.setChoosePoiProcess(false);

                // Only two statuses are acted on. Any other status keeps the choose-POI flag false
                // and posts no event.
                switch (bean.status) {
                    case 8507:
                        ap.setChoosePoiProcess(true);
                        break;
                    case 1000:
                        // A joined group is posted as a sticky event, so subscribers that register
                        // after this response still receive it. When joined is null, no event is
                        // posted.
                        if (bean.data.joined != null)
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new GroupInfoEvent(bean.data.joined));

                        // in_poi_crew is stored for status 1000 whether or not joined was present.
                        ap.setPoiTeam(bean.data.in_poi_crew);
                        break;
                }
            }

            @Override
            public void onError(VolleyError error) {
                // request failures are ignored here
            }
        });
    }

    /**
     * Pages through POI teams near poiData. The POI and location fields go in the JSON body, while
     * paging and req_num go in the signed query.
     */
    public static void fetchNearbyPoiTeams(String tag, PoiData poiData, int req_num, int pageIndex, int pageSize, NetRequestHelper.Callback<PoiTeamListBean> callback) {
        // A null poiData makes the method return without calling the callback.
        if (poiData == null) return;

        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_code", poiData.ad_code);
            jo.put("district", poiData.district);
            jo.put("city_code", poiData.city_code);
            jo.put("city_name", poiData.city_name);
            jo.put("form_address", poiData.form_address);
            jo.put("poi_id", poiData.poi_id);
            jo.put("poi_location", poiData.poi_location);
            jo.put("poi_name", poiData.poi_name);
            jo.put("province", poiData.province);
            jo.put("user_location", poiData.user_location);
            // sort_type is sent only by this method; the join and confirm requests leave it out.
            jo.put("sort_type", poiData.sort_type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        map.put("p_index", "" + pageIndex);
        map.put("p_size", "" + pageSize);
        map.put("req_num", "" + req_num);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));

        // tag is passed as the helper's first argument here, whereas most other methods in this
        // class pass null in that position.
        NetRequestHelper.requestWithBody(tag, ApplicationManager.appContext, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/poicrew/near",
                map, jo.toString(), false, PoiTeamListBean.class, callback);
    }

    /**
     * 申请加入poi组
     */
    public static void joinPoiCrew(PoiData poiData, String groupId, NetRequestHelper.Callback<PoiJoinBean> callback) {
        // Both a PoiData and a non-empty groupId are required; otherwise nothing is sent and the
        // callback is never called.
        if (poiData == null || TextUtils.isEmpty(groupId)) return;

        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_code", poiData.ad_code);
            jo.put("district", poiData.district);
            jo.put("city_code", poiData.city_code);
            jo.put("city_name", poiData.city_name);
            jo.put("form_address", poiData.form_address);
            jo.put("poi_id", poiData.poi_id);
            jo.put("poi_location", poiData.poi_location);
            jo.put("poi_name", poiData.poi_name);
            jo.put("province", poiData.province);
            jo.put("user_location", poiData.user_location);
            // ignore_distance is added on top of the fields that the nearby and confirm bodies
            // also send.
            jo.put("ignore_distance", poiData.ignore_distance);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // %1$s keeps the argument as it is, so an id "ab12" stays "ab12" in the path. The
        // group_id query value below also keeps the id exactly as passed.
        String url = String.format("https://task.app.example/task/api/coin/auth/poicrew/%1$s/staff", groupId);

        // The same id appears both in the path and as the group_id query value, and the query
        // value is covered by app_sign.
        Map<String, String> map = new HashMap<>();
        map.put("group_id", groupId);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));

        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                url, map, jo.toString(), false, PoiJoinBean.class, callback);

    }

    /**
     * Accepts a shared POI invite. The body holds only the region fields and user_location, with
     * no poi_id, poi_name or poi_location. The invite details go in the query instead.
     */
    public static void agreePoiShareInvite(PoiData poiData, String groupId, String invite_code, String invite_uid, NetRequestHelper.Callback<PoiJoinBean> callback) {
        // Only poiData and groupId are checked. invite_code and invite_uid are put as given, even
        // if null.
        if (poiData == null || TextUtils.isEmpty(groupId)) return;

        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_code", poiData.ad_code);
            jo.put("city_code", poiData.city_code);
            jo.put("city_name", poiData.city_name);
            jo.put("district", poiData.district);
            jo.put("form_address", poiData.form_address);
            jo.put("province", poiData.province);
            jo.put("user_location", poiData.user_location);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("invite_code", invite_code);
        map.put("invite_uid", invite_uid);

        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));

        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/poicrew/share/wx/agree", map, jo.toString(), false, PoiJoinBean.class, callback);
    }

    /**
     * GET on the same share/wx/agree path that agreePoiShareInvite posts to. It is routed through
     * getObjectCached with both boolean flags passed as false.
     */
    public static void fetchPoiInviteInfo(NetRequestHelper.Callback<InvitePoiCrewInfoBean> callback) {
        Map<String, String> map = new HashMap<>();
        // Only the common parameters are placed in the map; no app_sign key is added to it here.
        CommonParams.addCommonParams(ApplicationManager.appContext, map);

        // Uses the cached GET path, signed (app_sign) and with caching off.
        NetRequestHelper.getObjectCached(null, ApplicationManager.appContext,
                "https://task.app.example/task/api/coin/auth/poicrew/share/wx/agree", map,
                false, false, InvitePoiCrewInfoBean.class, callback);
    }


    /**
     * POI确认接口 - confirm为false（取消）时也会请求接口
     */
    public static void confirmPoiCrew(PoiData poiData, boolean confirm, NetRequestHelper.Callback<PoiJoinBean> callback) {
        // Without a PoiData the method returns and the callback is never called.
        if (poiData == null) return;

        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_code", poiData.ad_code);
            jo.put("district", poiData.district);
            jo.put("city_code", poiData.city_code);
            jo.put("city_name", poiData.city_name);
            jo.put("form_address", poiData.form_address);
            jo.put("poi_id", poiData.poi_id);
            jo.put("poi_location", poiData.poi_location);
            jo.put("poi_name", poiData.poi_name);
            jo.put("province", poiData.province);
            jo.put("user_location", poiData.user_location);
            // confirm goes into the body as a JSON boolean, true or false.
            jo.put("confirm", confirm);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request goes to the base poicrew path, with no group id in the path or the query.
        String url = "https://task.app.example/task/api/coin/auth/poicrew";

        Map<String, String> map = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                url, map, jo.toString(), false, PoiJoinBean.class, callback);
    }

    /**
     * GET for a GIS group's home, always on the home/v2 path. fetchGroupHome routes here for any
     * non-zero groupFrom.
     */
    public static void fetchGisGroupHome(Context context, String groupId, NetRequestHelper.Callback<GroupInfoResultBean> callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(groupId))
            map.put("group_id", groupId);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                "https://task.app.example/task/api/coin/auth/gis/group/management/home/v2", map, GroupInfoResultBean.class, callback);
    }

    /**
     * Mutes or unmutes a member. toStatus is sent as the to parameter in decimal form, for example
     * 1 as "1". type is included only when non-empty, and the meaning of each toStatus value is
     * defined by the server.
     */
    public static void muteGroupMember(Context context, String groupId, String uid, int toStatus, String type, NetRequestHelper.Callback<NetResponse> callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(groupId))
            map.put("group_id", groupId);
        if (!TextUtils.isEmpty(uid))
            map.put("member_uid", uid);
        if (!TextUtils.isEmpty(type))
            map.put("type", type);
        // to is always sent, including when toStatus is 0 or negative.
        map.put("to", toStatus + "");
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                "https://task.app.example/task/api/coin/auth/group/management/mute", map, NetResponse.class, callback);
    }

    /**
     * GET of POI teams for a district, keyed by poiData.ad_code, with p_index and p_size for
     * paging.
     */
    public static void fetchDistPoiTeams(PoiData poiData, int pageIndex, int pageSize, NetRequestHelper.Callback<PoiTeamListBean> callback) {
        // A null poiData ends the call with no request and no callback.
        if (poiData == null) return;

        Map<String, String> map = new HashMap<String, String>();
        map.put("ad_code", poiData.ad_code);
        // Coordinates are sent only as a pair. For example, lat "39.9" with an empty lon sends
        // neither key.
        if(!TextUtils.isEmpty(poiData.lat) && !TextUtils.isEmpty(poiData.lon)) {
            map.put("lon", poiData.lon);
            map.put("lat", poiData.lat);
        }
        map.put("p_index", pageIndex+"");
        map.put("p_size", pageSize+"");
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));

        NetRequestHelper.getObject(null, ApplicationManager.appContext,
                "https://task.app.example/task/api/coin/auth/poicrew/dist", map, PoiTeamListBean.class, callback);
    }

    /**
     * Posts the current location from LocationHelper to the GIS remind endpoint. The query map
     * argument is null, so this call adds no common parameters and no app_sign.
     */
    public static void fetchGisRemind(NetRequestHelper.Callback<GroupRemindWrapper> callback) {
        JSONObject jo = new JSONObject();
        LocationHelper locationHelper  = LocationHelper.getInstance(ApplicationManager.appContext);
        try {
            jo.put("ad_code", locationHelper.getAdCode());
            jo.put("city_code", locationHelper.getCityCode());
            jo.put("city_name", locationHelper.getCityName());
            jo.put("district", locationHelper.getDistrict());
            jo.put("form_address", locationHelper.getFormAddress());
            jo.put("province", locationHelper.getProvince());
            jo.put("user_location", locationHelper.getLongitude() + "," + locationHelper.getLatitude());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/gis/group/management/remind", null, jo.toString(), false, GroupRemindWrapper.class, callback);
    }

    /**
     * Switches the user to the GIS group aid by POST, sending the id in the query and no body.
     */
    public static void changeGisGroup(String aid, NetRequestHelper.Callback<StatusResponseBean> callback) {
        // Only null is rejected; an empty string still produces a request with an empty group_id.
        if (aid == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("group_id", aid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        // Common parameters are added, but this map gets no app_sign entry before it is sent.
        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/gis/group/change", map, null, false
                , StatusResponseBean.class, callback);
    }

    /**
     * Same shape as changeGisGroup, but it posts to the gis management leave path. The map gets
     * common parameters and no app_sign, and the body is null.
     */
    public static void leaveGisGroup(String aid, NetRequestHelper.Callback<StatusResponseBean> callback) {
        if (aid == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("group_id", aid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/gis/group/management/leave", map, null, false
                , StatusResponseBean.class, callback);
    }

    /**
     * Removes the group aid by POST, sending group_type along with the id. Unlike the two GIS
     * calls above, this map is signed.
     */
    public static void removeGroup(String aid, String type, NetRequestHelper.Callback<StatusResponseBean> callback) {
        if (aid == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("group_id", aid);
        map.put("group_type", type);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/group/management/remove", map, null, false
                , StatusResponseBean.class, callback);
    }

    /**
     * Paged GET of the groups combined under a GIS group. aid has no null check here, unlike the
     * methods just above.
     */
    public static void fetchCombineGroups(String aid, int pIndex, int pSize, NetRequestHelper.Callback<SquareLocalInfoBean> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("group_id", aid);
        map.put("page", pIndex + "");
        map.put("size", pSize + "");
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, ApplicationManager.appContext,
                "https://task.app.example/task/api/coin/auth/gis/group/management/combine", map, SquareLocalInfoBean.class, callback);
    }

    /**
     * Invites a user into a POI crew. uid is sent as invite_uid; each id is included only when
     * non-empty.
     */
    public static void inviteToPoi(Context context, String groupId, String uid, NetRequestHelper.Callback<NetResponse> callback) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(groupId))
            map.put("group_id", groupId);
        if (!TextUtils.isEmpty(uid))
            map.put("invite_uid", uid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                "https://task.app.example/task/api/coin/auth/poicrew/invite/poi", map, NetResponse.class, callback);
    }

    /**
     * Pages through people near a POI group. The body is always the empty object "{}", so every
     * parameter travels in the signed query.
     */
    public static void fetchNearbyPeople(String groupId, int pIndex, int pSize, NetRequestHelper.Callback<PoiNearbyMembersBean> callback) {
        JSONObject jo = new JSONObject();

        Map<String, String> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("p_index", "" + pIndex);
        map.put("p_size", "" + pSize);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));

        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/poicrew/near/people",
                map, jo.toString(), false, PoiNearbyMembersBean.class, callback);
    }

    /**
     * Joins a business group for a product and article. The two ids go in the signed query, while
     * the body holds region fields from LocationHelper with no user_location.
     */
    public static void joinBusinessGroup(String productId, String articleId, NetRequestHelper.Callback<CommunicateTeamResultBean> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("product_id", productId);
        map.put("article_id", articleId);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));

        LocationHelper locationHelper  = LocationHelper.getInstance(ApplicationManager.appContext);
        JSONObject jo = new JSONObject();
        try{
            jo.put("ad_code", locationHelper.getAdCode());
            jo.put("city_code", locationHelper.getCityCode());
            jo.put("city_name", locationHelper.getCityName());
            jo.put("district", locationHelper.getDistrict());
            jo.put("province", locationHelper.getProvince());

        }catch (JSONException e) {
            e.printStackTrace();
        }

        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST,
                 "https://task.app.example/task/api/coin/auth/communicate/join/business/group",
                 map,jo.toString(),false,CommunicateTeamResultBean.class,callback);

    }
    /**
     * POST with nothing but the common parameters and app_sign. It returns the share information
     * as a PoiInviteShareBean.
     */
    public static void fetchPoiShareInfo(Context context, NetRequestHelper.Callback<PoiInviteShareBean> callback) {
        Map<String, String> map = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                "https://task.app.example/task/api/coin/auth/poicrew/share/wx", map, PoiInviteShareBean.class, callback);
    }

    /**
     * GET for a member's product info. A null or empty member_uid returns at once without calling
     * the callback.
     */
    public static void fetchProductInfo(Context context, String member_uid, NetRequestHelper.Callback<ProductInfoResultBean> callback) {
        if (TextUtils.isEmpty(member_uid)) return;
        Map<String, String> map = new HashMap<>();
        // The "" prefix has no effect on the value here, because the guard above already ensures
        // member_uid is a non-empty string.
        map.put("member_uid", "" + member_uid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                "https://task.app.example/task/api/coin/auth/communicate/product/info", map, ProductInfoResultBean.class, callback);
    }

    /**
     * Joins a group from an Activity. group_from is sent as group_type, and the current location
     * goes in the body; both ids must be non-empty or nothing is sent.
     */
    public static void joinGroup(Activity context, String group_id, String group_from, NetRequestHelper.Callback<NetResponse> callback) {
        if (TextUtils.isEmpty(group_id) || TextUtils.isEmpty(group_from)) return;

        JSONObject jo = new JSONObject();

        // LocationHelper is obtained with the activity here, while most other methods in this
        // class use ApplicationManager.appContext.
        LocationHelper locationHelper = LocationHelper.getInstance(context);
        try {
            jo.put("ad_code", locationHelper.getAdCode());
            jo.put("district", locationHelper.getDistrict());
            jo.put("city_code", locationHelper.getCityCode());
            // city_name here comes from getCity(), whereas the other bodies in this class use
            // getCityName().
            jo.put("city_name", locationHelper.getCity());
            jo.put("province", locationHelper.getProvince());
            jo.put("user_location", locationHelper.getLongitude() + "," + locationHelper.getLatitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        map.put("group_id", group_id);
        map.put("group_type", group_from);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.requestWithBody(null, context, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/group/join", map, jo.toString(), false, NetResponse.class, callback);
    }

    /**
     * GET for quick-reply entries of a given type, which is sent in decimal form, for example 2 as
     * "2".
     */
    public static void fetchQuickReplies(Context context, int type, NetRequestHelper.Callback<TeamQuickReplyWrapper> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("type",""+type);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                "https://task.app.example/task/api/coin/auth/communicate/quick/reply", map,
                TeamQuickReplyWrapper.class, callback);

    }

    /**
     * GET for a group's volunteer tools. Only a null gid is rejected; an empty gid still sends a
     * request.
     */
    public static void fetchVolunteerTools(Context context, String gid, NetRequestHelper.Callback<TeamVolunteerUtilsWrapper> callback) {
        if (gid == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("group_id", gid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                "https://task.app.example/task/api/coin/auth/volunteer/tools", map, TeamVolunteerUtilsWrapper.class, callback);
    }

    /**
     * POST to the red_packet/warm path for the group gid. As in fetchVolunteerTools, only null is
     * rejected.
     */
    public static void sendRedPacketWarm(Context context, String gid, NetRequestHelper.Callback<NetResponse> callback) {
        if (gid == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("group_id", gid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.postObject(null, context,
                "https://task.app.example/task/api/coin/auth/group/red_packet/warm", map, NetResponse.class, callback);
    }

    /**
     * Pages a user's groups on their profile using g_flag, g_off and h_uid. The path is under user
     * rather than auth.
     */
    public static void fetchUserProfileGroups(Context context,String uid,int flag,int offset, NetRequestHelper.NetCallback<UserProfileGroupResponseBean> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("g_flag", "" + flag);
        map.put("g_off", "" + offset);
        // String concatenation turns a null uid into the text "null" rather than leaving the key
        // out.
        map.put("h_uid", "" + uid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                "https://task.app.example/task/api/coin/user/profile/group", map, UserProfileGroupResponseBean.class, callback);
    }

    /**
     * Updates a local group's name, intro and recommend flag. When poiData is given, its location
     * fields are nested under the wrapper key. group_id goes in the signed query, and an empty
     * group_id returns without a request.
     */
    public static void updateLocalGroup(Activity mActivity, PoiData poiData, String group_id, String group_name,
                                        String group_intro, boolean group_recommend, NetRequestHelper.Callback<TeamSettingsResult> callback) {
        if (TextUtils.isEmpty(group_id)) return;

        JSONObject json = new JSONObject();
        JSONObject poiJson = new JSONObject();

        LocationHelper locationHelper = LocationHelper.getInstance(mActivity);

        try {
            if (poiData != null) {
                poiJson.put("ad_code", poiData.ad_code);
                poiJson.put("district", poiData.district);
                poiJson.put("city_code", poiData.city_code);
                poiJson.put("city_name", poiData.city_name);
                poiJson.put("province", poiData.province);
                // user_location is taken from the device's current location, not from poiData,
                // even though every other field in this nested object comes from poiData.
                poiJson.put("user_location", locationHelper.getLongitude() + "," + locationHelper.getLatitude());
                poiJson.put("form_address", poiData.form_address);
                poiJson.put("poi_location", poiData.poi_location);

                // wrapper is added only when poiData is non-null, so without one the body holds
                // only intro, name and recommend.
                json.put("wrapper", poiJson);
            }

            // With org.json, putting a null value removes the key, so a null intro or name is
            // simply absent from the body.
            json.put("intro", group_intro);
            json.put("name", group_name);
            json.put("recommend", group_recommend);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        map.put("group_id", group_id);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.requestWithBody(null, mActivity, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/local/group/update",
                map, json.toString(), false, TeamSettingsResult.class, callback);
    }

    /**
     * GET for a local group's settings page, returned as the same TeamSettingsResult type that
     * updateLocalGroup receives. A null gid returns early.
     */
    public static void fetchGroupSettings(Context context, String gid, NetRequestHelper.Callback<TeamSettingsResult> callback) {
        if (gid == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("group_id", gid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context,
                "https://task.app.example/task/api/coin/auth/local/group/setting/page", map, TeamSettingsResult.class, callback);
    }

    /**
     * Publishes the bulletin text as notice_text in the signed query map of a POST with a null
     * body, so the text is covered by app_sign.
     */
    public static void publishBulletin(Context context, String text, String gid, NetRequestHelper.Callback<NetResponse> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("notice_text", text);
        map.put("group_id", gid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.requestWithBody(null, context, Request.Method.POST,
                "https://task.app.example/task/api/coin/auth/local/group/publish/bulletin",
                map, null, false, NetResponse.class, callback);

    }

    /**
     * GET for a local group's statistics, delivered through a ContextCallback. gid is put without
     * any check.
     */
    public static void fetchGroupStatistics(Context context, String gid, NetRequestHelper.ContextCallback<TeamStatisticsResultBean> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("group_id", gid);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null,context,
                "https://task.app.example/task/api/coin/auth/local/group/statistics/info",
                map,TeamStatisticsResultBean.class,callback);
    }

    /**
     * GET for the data behind a local group's share card, returned as a TeamShareResultBean
     * through a ContextCallback. gid is put without any check.
     */
    public static void fetchGroupCardInfo(Context context, String gid,NetRequestHelper.ContextCallback<TeamShareResultBean> callback ) {
        Map<String,String> map = new HashMap<>();
        map.put("group_id",gid);
        CommonParams.addCommonParams(ApplicationManager.appContext,map);
        map.put("app_sign",CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null,context,"https://task.app.example/task/api/coin/auth/local/group/cardInfo",
            map,TeamShareResultBean.class,callback);
    }
}
