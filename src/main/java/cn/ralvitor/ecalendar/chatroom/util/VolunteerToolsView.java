/*
 * Drives a fixed, non-scrolling horizontal row of volunteer tools for one group and handles taps
 * on it. setData stores the server data and builds the row, and the build also passes the
 * sub-lists of the post and active tools to two popup windows. While has_warm_field is 0, the warm
 * field entry is listed and the post tool is held in pendingTool. Tapping warm field sends a
 * request; on success it sets has_warm_field to 1 and either passes the held tool to the adapter
 * or rebuilds the row. Taps open a popup after a short delay or open a group-data url.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.TeamVolunteerUtilsWrapper;
import cn.ralvitor.ecalendar.chatroom.adapter.VolunteerUtilsAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.chatroom.view.VolunteerUtilWindow;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.view.CustomLinearLayoutManager;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class VolunteerToolsView implements ViewIndexListener {
    /**
     * Set while a warm-field request is in flight, so repeated taps do not send a second request.
     */
    private boolean loading = false;

    private RecyclerView recyclerView;
    private VolunteerUtilsAdapter adapter;
    private Context context;
    private ChatCallback listener;
    private String groupId;
    /**
     * Filled from the sub_list of the POST_TOOL and ACTIVE_TOOL entries. Both windows share the
     * chat listener.
     */
    private VolunteerUtilWindow warmFieldWindow;
    private VolunteerUtilWindow activeToolWindow;
    private TeamVolunteerUtilsWrapper.TeamVolunteerUtilsData data;
    private List<TeamVolunteerUtilsWrapper.TeamVolunteerTool> toolList;
    /**
     * The POST_TOOL entry held back while has_warm_field is 0. It is given to the adapter once the
     * warm field request succeeds.
     */
    private TeamVolunteerUtilsWrapper.TeamVolunteerTool pendingTool;

    public VolunteerToolsView(View root, Context context, String groupId, ChatCallback listener) {
        this.context = context;
        this.groupId = groupId;
        this.listener = listener;
        initViews(root);
    }

    private void initViews(View root) {
        recyclerView = root.findViewById(R.id.rv_utils);
        // Returning false from canScrollHorizontally keeps the row fixed in place.
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(0, CommonUtils.dpToPx(context, 22), CommonUtils.dpToPx(context, 15), CommonUtils.dpToPx(context, 15)));
        adapter = new VolunteerUtilsAdapter(context, this);
        recyclerView.setAdapter(adapter);
        warmFieldWindow = new VolunteerUtilWindow(context, listener);
        activeToolWindow = new VolunteerUtilWindow(context, listener);
    }

    public static final String TYPE_WARM_FIELD = "WARM_FIELD";
    public static final String TYPE_POST_TOOL = "POST_TOOL";
    public static final String TYPE_POST_COURSE = "POST_COURSE";
    public static final String TYPE_POST_ENTRANCE = "POST_ENTRANCE";
    public static final String TYPE_ACTIVE_TOOL = "ACTIVE_TOOL";
    public static final String TYPE_ACTIVE_TOPIC = "ACTIVE_TOPIC";
    public static final String TYPE_GROUP_NEAR = "GROUP_NEAR";
    public static final String TYPE_AT_MEMBERS = "AT_MEMBERS";
    public static final String TYPE_GROUP_DATA = "GROUP_DATA";

    /**
     * Rebuilds toolList from scratch on each call and skips null entries. Popup sub-lists are set
     * before the filtering, so the post tool's window gets its items even while the tool is held
     * back. For example, [WARM_FIELD, POST_TOOL, GROUP_DATA] with has_warm_field 0 lists
     * WARM_FIELD and GROUP_DATA; with 1 it lists POST_TOOL and GROUP_DATA.
     */
    private void buildToolList() {
        toolList = new ArrayList<>();
        for (TeamVolunteerUtilsWrapper.TeamVolunteerTool tool : data.tools_list) {
            if (tool == null) {
                continue;
            }
            if (TextUtils.equals(tool.type, TYPE_POST_TOOL)) {
                warmFieldWindow.setTools(tool.sub_list);
            }
            if (TextUtils.equals(tool.type, TYPE_ACTIVE_TOOL)) {
                activeToolWindow.setTools(tool.sub_list);
            }
            // The warm field entry is only listed while it has not been set up yet
            if (TextUtils.equals(tool.type, TYPE_WARM_FIELD) && data.has_warm_field == 1) {
                continue;
            }
            // Until then the post tool is held back and swapped in afterwards
            if (TextUtils.equals(tool.type, TYPE_POST_TOOL) && data.has_warm_field == 0) {
                pendingTool = tool;
                continue;
            }
            toolList.add(tool);
        }
        adapter.setTools(toolList);
    }

    @Override
    public void onItemClick(View v, int position) {
        if (adapter == null || adapter.getTools() == null) {
            return;
        }
        // The listener's loading state is hidden before the bounds check, so even an out-of-range
        // tap clears it.
        if (listener != null) {
            listener.hideLoading();
        }
        if (position < 0 || position >= adapter.getTools().size()) {
            return;
        }
        TeamVolunteerUtilsWrapper.TeamVolunteerTool item = adapter.getTools().get(position);
        if (item == null) {
            return;
        }
        // An item whose type is null does nothing, like unknown types.
        switch (item.type == null ? "" : item.type) {
            case TYPE_WARM_FIELD:
                applyWarmField();
                break;
            case TYPE_POST_TOOL:
                // The popup opens 200 ms later, and only if the context is still alive when the
                // delayed task runs.
                ApplicationManager.mainHandler.postDelayed(() -> {
                    if (!CommonUtils.isContextAlive(context)) {
                        return;
                    }
                    warmFieldWindow.showAt(v);
                }, 200);
                break;
            case TYPE_ACTIVE_TOOL:
                ApplicationManager.mainHandler.postDelayed(() -> {
                    if (!CommonUtils.isContextAlive(context)) {
                        return;
                    }
                    activeToolWindow.showAt(v);
                }, 200);
                break;
            case TYPE_GROUP_DATA:
                // If handleScheme returns false, the url opens in a web view. This cast requires
                // the context to be an Activity.
                if (!CommonUtils.handleScheme(context, item.url)) {
                    WebViewActivity.openWebView((Activity) context, item.url);
                }
                break;
        }
    }

    private void applyWarmField() {
        if (loading) {
            return;
        }
        loading = true;
        // Success marks the warm field as set up, so the next build drops the warm field entry.
        // The loading flag is cleared in each branch that finishes the request.
        GroupApi.sendRedPacketWarm(context, groupId, new NetRequestHelper.ContextCallback<NetResponse>(context) {
            @Override
            public void onSuccess(@NonNull NetResponse response) {
                data.has_warm_field = 1;
                refreshTools();
                loading = false;
            }

            @Override
            public void onFail(@NonNull NetResponse response) {
                if (!CommonUtils.isContextAlive(context)) {
                    return;
                }
                // Shows the server's description for the failure.
                CommonUtils.showToast(response.desc);
                loading = false;
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToast(R.string.net_error);
                loading = false;
            }
        });
    }

    /**
     * If a post tool was held back, it is passed to adapter.updateWarmTool without a rebuild.
     * Otherwise the row is rebuilt, and because has_warm_field is now 1 the warm field entry is
     * left out.
     */
    private void refreshTools() {
        if (pendingTool == null) {
            buildToolList();
        } else {
            if (adapter != null) {
                adapter.updateWarmTool(pendingTool);
            }
        }
    }

    /**
     * Null data, or a missing recycler view, returns without changing visibility or the current
     * list. New data replaces the old and rebuilds the row.
     */
    public void setData(TeamVolunteerUtilsWrapper.TeamVolunteerUtilsData data) {
        if (recyclerView == null || data == null) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        this.data = data;
        buildToolList();
    }

}
