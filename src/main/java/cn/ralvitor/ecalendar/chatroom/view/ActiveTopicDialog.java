/*
 * A dialog listing preset topic entries. Tapping one sends its text, image or both through the
 * ChatCallback, closes the dialog and reports a click. The dialog is the adapter's
 * ViewIndexListener, so a row click comes back as a position into the tools list, and setTools
 * hands the same list to both. Rows report a view event each time they are bound, and setTools
 * reports one more for the whole list.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.TeamVolunteerUtilsWrapper;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareImageAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ChatCallback;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.view.CustomLinearLayoutManager;
import cn.lannenia.story.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 活动话题
 */

public class ActiveTopicDialog extends BaseDialog implements ViewIndexListener {

    private TextView tvSend;
    private RecyclerView recyclerView;
    /**
     * Kept for building the layout manager and adapter in initViews.
     */
    private Context context2;

    private ActiveTopicAdapter adapter;

    private List<TeamVolunteerUtilsWrapper.ActiveTopicTool> tools;

    private View emptyView;

    private ChatCallback listener;

    /**
     * Values matched against an entry's type in onItemClick.
     */
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_IMAGE = "IMAGE";
    public static final String TYPE_TEXT_IMAGE = "TEXT_IMAGE";

    public ActiveTopicDialog(@NonNull Context context, ChatCallback listener) {
        // Uses the translucent theme by default.
        this(context, R.style.Theme_Translucent, listener);
    }

    public ActiveTopicDialog(@NonNull Context context, int themeResId, ChatCallback listener) {
        super(context, themeResId);
        // The layout has to be set before initViews, because findViewById only finds views in the
        // content layout.
        setContentView(R.layout.dialog_active_tool);
        context2 = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        tvSend = findViewById(R.id.tv_send_message);
        recyclerView = findViewById(R.id.rv_content);
        emptyView = findViewById(R.id.view_empty);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context2, CustomLinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ActiveTopicAdapter(context2, this);
        recyclerView.setAdapter(adapter);
        // Tapping the empty area closes the dialog without sending anything.
        emptyView.setOnClickListener(v -> {
            dismiss();
        });
    }

    public void setTools(List<TeamVolunteerUtilsWrapper.ActiveTopicTool> tools) {
        this.tools = tools;
        adapter.setTools(tools);
        // Reported on every call, even when the list is null or empty.
        EventReporter.report("view", -22200L, 35, 0, "", "");
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores a stale or out-of-range position: with 3 tools, position 3 returns here. With no
        // listener, nothing is sent, dismissed or reported.
        if (tools == null || tools.size() <= 0 || position < 0 || position >= tools.size()) {
            return;
        }
        if (listener == null) {
            return;
        }
        TeamVolunteerUtilsWrapper.ActiveTopicTool tool = tools.get(position);
        // An unknown or null type falls to the TEXT branch and sends only the text. A null type
        // is mapped to TEXT first, since a switch on a String does not accept null.
        switch (tool.type == null ? TYPE_TEXT : tool.type) {
            case TYPE_IMAGE:
                sendImage(tool.image, tool.width, tool.height);
                break;
            // Text is sent before the image, so this entry produces two separate messages.
            case TYPE_TEXT_IMAGE:
                listener.sendText(tool.text, null);
                sendImage(tool.image, tool.width, tool.height);
                break;
            case TYPE_TEXT:
            default:
                listener.sendText(tool.text, null);
                break;
        }
        // The dialog closes first, and the click report follows.
        dismiss();
        // 点击事件上报
        JSONObject contentObj = new JSONObject();
        try {
            contentObj.put("volunteer_uid", UserPrefs.getInstance(ApplicationManager.appContext).getUserUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The slot label is 1-based: position 0 reports "-22200.1".
        EventReporter.report("click", tool.id, 35, 0, "-22200." + (position + 1), "", tool.content_model);
    }

    /**
     * Wraps the URL and the given size in an attachment and passes it to the callback; nothing is
     * checked here.
     */
    private void sendImage(String imageUrl, int width, int height) {
        ShareImageAttachmentBean bean = new ShareImageAttachmentBean();
        bean.imageUrl = imageUrl;
        bean.width = width;
        bean.height = height;
        listener.sendAttachment(bean);
    }

    public static class ActiveTopicAdapter extends RecyclerView.Adapter<ActiveTopicHolder> {
        private ViewIndexListener listener;
        private Context context;
        private List<TeamVolunteerUtilsWrapper.ActiveTopicTool> tools;

        public ActiveTopicAdapter(Context context, ViewIndexListener l) {
            this.context = context;
            this.listener = l;
        }

        @NonNull
        @Override
        public ActiveTopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_active_topic, parent, false);
            return new ActiveTopicHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ActiveTopicHolder holder, int position) {
            // Only reached when tools is non-null, because getItemCount returns 0 for null. The
            // click lambda keeps the position from bind time.
            holder.bind(tools.get(position), position);
            holder.rootView.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onItemClick(v, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tools == null ? 0 : tools.size();
        }


        public void setTools(List<TeamVolunteerUtilsWrapper.ActiveTopicTool> tools) {
            this.tools = tools;
            notifyDataSetChanged();
        }
    }

    public static class ActiveTopicHolder extends RecyclerView.ViewHolder {
        private ETNetworkImageView topicImage;
        private TextView topicText;
        public View rootView;

        public ActiveTopicHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            topicImage = itemView.findViewById(R.id.iv_topic);
            topicText = itemView.findViewById(R.id.tv_content);
        }

        public void bind(TeamVolunteerUtilsWrapper.ActiveTopicTool tool, int position) {
            // A null entry leaves the holder showing whatever it showed last and skips the view
            // report.
            if (null == tool) return;
            // With no icon the image is hidden, so title-only rows take no image space.
            if (TextUtils.isEmpty(tool.icon)) {
                topicImage.setVisibility(View.GONE);
            } else {
                topicImage.setVisibility(View.VISIBLE);
                topicImage.setImageUrl(tool.icon);
            }
            if (TextUtils.isEmpty(tool.title)) {
                topicText.setVisibility(View.GONE);
            } else {
                topicText.setVisibility(View.VISIBLE);
                topicText.setText(tool.title);
            }
            // 曝光事件上报
            JSONObject contentObj = new JSONObject();
            try {
                contentObj.put("volunteer_uid", UserPrefs.getInstance(ApplicationManager.appContext).getUserUid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reported on every bind, so a row scrolled back into view is reported again.
            EventReporter.report("view", tool.id, 35, 0, "-22200." + (position + 1), "", tool.content_model);
        }
    }


}
