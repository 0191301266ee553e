/*
 * Shows a fixed-width popup list of team tool entries above an anchor, and carries out the tapped
 * entry's action. setTools must be called before showAt, which hands the list to the adapter,
 * measures the height once and positions the popup. The adapter reports a view event for each
 * bound row and, on a tap, calls onItemClick, which dispatches on the entry's type. Actions go to
 * the ChatCallback listener, a topic dialog, a scheme or web page, or a member picker. The popup
 * closes after any in-range position.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.TeamVolunteerUtilsWrapper;
import cn.ralvitor.ecalendar.bean.gson.chat.HotActiveAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.GroupMemberCallback;
import cn.ralvitor.ecalendar.chatroom.util.ChatCallback;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.view.CustomLinearLayoutManager;
import cn.lannenia.story.R;

import java.util.List;

public class VolunteerUtilWindow extends PopupWindow implements ViewIndexListener {

    /**
     * Entries shown and dispatched on; after showAt the adapter holds the same list.
     */
    private List<TeamVolunteerUtilsWrapper.SubTeamVolunteerTool> tools;
    private Context context;

    private View contentView;
    private RecyclerView recyclerView;
    private VolunteerUtilWindowAdapter adapter;
    private int contentWidth;
    /**
     * Measured once on the first show and then reused; the width is fixed at 105dp in initView.
     */
    private int contentHeight;

    private ChatCallback listener;

    public VolunteerUtilWindow(Context context,ChatCallback listener) {
        this.context = context;
        this.listener = listener;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_volunteer_util, null);
        recyclerView = contentView.findViewById(R.id.rv_container);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Divider drawable with 10dp insets on both sides, and no divider after the last row.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, RecyclerView.VERTICAL, R.drawable.recycler_list_divider4, cn.ralvitor.ecalendar.manager.CommonUtils.dipToPx(context, 10f), cn.ralvitor.ecalendar.manager.CommonUtils.dipToPx(context, 10f));
        itemDecoration.setSkipLastDivider(true);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new VolunteerUtilWindowAdapter(context,this);
        recyclerView.setAdapter(adapter);

        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        contentWidth = CommonUtils.dipToPx(context,105f);
        setWidth(contentWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
    }

    public void setTools(List<TeamVolunteerUtilsWrapper.SubTeamVolunteerTool> tools){
        this.tools = tools;
    }

    public void showAt(View anchor){
        if(!CommonUtils.isActivityAlive(context)){
            return;
        }

        // Nothing is shown until setTools has supplied a non-empty list.
        if (contentView == null || tools == null || tools.isEmpty()) {
            return;
        }
        if (adapter != null) {
            adapter.setTools(tools);
        }

        // contentWidth is already set in initView, so this runs only while contentHeight is still
        // zero, in practice on the first show.
        if (this.contentWidth == 0 || contentHeight == 0) {
            contentView.measure(0, 0);
            contentHeight = contentView.getMeasuredHeight();
        }

        // center horizontally over the anchor and place above it
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorContentWidth = anchor.getWidth();
        int offsetX;
        // Centers the popup on the anchor: with 105dp as 315px, a 100px anchor gives x - 107.
        if (anchorContentWidth - contentWidth > 0) {
            offsetX = location[0] + Math.abs(anchorContentWidth - contentWidth) / 2;
        } else {
            offsetX = location[0] - Math.abs(anchorContentWidth - contentWidth) / 2;
        }
        // Places the popup's bottom edge 20dp above the anchor's top edge.
        int offsetY = location[1] - contentHeight - CommonUtils.dipToPx(context, 20f);
        contentView.setBackgroundResource(R.drawable.bg_chat_action_pop);
        showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);
    }

    private void handleItemClick(View view, int position) {
        // Empty lists and out-of-range positions return early, without dismissing.
        if (tools == null || tools.isEmpty()) {
            return;
        }
        if (position < 0 || position >= tools.size()) {
            return;
        }

        // A null type is mapped to an empty string, so the switch falls to default instead of
        // throwing.
        switch (tools.get(position).type == null ? "" : tools.get(position).type) {
            case "POST_ENTRANCE":
            case "POST_COURSE":
                if (listener != null) {
                    // Both post types send a HotActiveAttachmentBean built from the entry's
                    // message_info image, url, description and id.
                    HotActiveAttachmentBean bean = new HotActiveAttachmentBean();
                    bean.setImageUrl(tools.get(position).message_info.image);
                    bean.setScheme(tools.get(position).message_info.url);
                    bean.setDesc(tools.get(position).message_info.desc);
                    bean.cid = tools.get(position).message_info.id;
                    listener.sendAttachment(bean);
                }
                break;
            case "ACTIVE_TOPIC":
                if (listener != null) {
                    // Loading is hidden before the dialog opens with the entry's topic list.
                    listener.hideLoading();
                }
                ActiveTopicDialog dialog = new ActiveTopicDialog(context, listener);
                dialog.setTools(tools.get(position).active_topic_list);
                dialog.show();
                break;
            case "GROUP_NEAR":
                // If no scheme handler takes the URL, it opens in a web view; this cast requires
                // the context to be an Activity.
                if (!CommonUtils.handleScheme(context, tools.get(position).url)) {
                    WebViewActivity.openWebView((Activity) context, tools.get(position).url);
                }
                break;
            case "AT_MEMBERS":
                // Member selection runs only when the listener also implements
                // GroupMemberCallback; otherwise the tap just closes the popup.
                if(listener!=null && listener instanceof GroupMemberCallback){
                    GroupMemberCallback callback = (GroupMemberCallback) listener;
                    callback.selectTeamMember();
                }
                break;
            default:
                break;
        }

        // Every in-range position closes the popup, whatever the type.
        dismiss();
    }

    @Override
    public void onItemClick(View view, int index) {
        handleItemClick(view,index);
    }

    /**
     * Row adapter that reports taps to a ViewIndexListener, which is the window itself here.
     */
    public static class VolunteerUtilWindowAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<TeamVolunteerUtilsWrapper.SubTeamVolunteerTool> tools;
        private ViewIndexListener listener;

        public VolunteerUtilWindowAdapter(Context context, ViewIndexListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public void setTools(List<TeamVolunteerUtilsWrapper.SubTeamVolunteerTool> tools){
            this.tools = tools;
            // Rebinds all rows, which also sends each row's view event again.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                int viewType) {
            return inflateHolder(parent,viewType);
        }

        @NonNull
        public VolunteerUtilWindowHolder inflateHolder(@NonNull ViewGroup parent,
                int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_volunteer_util_window,parent,false);
            return new VolunteerUtilWindowHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((VolunteerUtilWindowHolder) holder,position);
        }

        public void bindItem(@NonNull VolunteerUtilWindowHolder holder,
                int position) {
            holder.bind(tools.get(position));
            // The position captured at bind time is used at click time. Fast repeat taps filtered
            // by ClickFilter, a missing listener or a null entry are ignored, and the click event
            // is reported after the listener runs.
            holder.contentText.setOnClickListener(v -> {
                if (ClickFilter.isFastClick() || listener == null || tools.get(position) == null) return;
                listener.onItemClick(holder.contentText, position);
                EventReporter.report("click",tools.get(position).id, 35,0,"","");
            });
            // A view event with the entry's id is sent on every bind, so scrolling or rebinding
            // sends it again.
            if (tools.get(position) != null) {
                EventReporter.report("view",tools.get(position).id, 35,0,"","");
            }
        }

        @Override
        public int getItemCount() {
            return tools == null ? 0 : tools.size();
        }

    }

    public static class VolunteerUtilWindowHolder extends RecyclerView.ViewHolder {
        private TextView contentText;

        public VolunteerUtilWindowHolder(@NonNull View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
        }

        public void bind(TeamVolunteerUtilsWrapper.SubTeamVolunteerTool tool) {
            // A null entry leaves the row's text as it was.
            if (tool == null){
                return;
            }
            contentText.setText(tool.title);
        }
    }
}
