/*
 * Lists group management operations, each shown as an icon and a title, and passes taps to a
 * GroupOperationListener with the operation and its position. setOperations replaces the list and
 * refreshes every row. The holder also asks the same listener, through canOperate, which icon to
 * show for type 15 operations.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.chatroom.view.GroupOperationListener;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.List;

public class ChatManageAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<GroupInfo.Operation> operations;
    private GroupOperationListener listener;

    public ChatManageAdapter(Activity activity, GroupOperationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The list is kept by reference, not copied; null shows no rows.
     */
    public void setOperations(List<GroupInfo.Operation> operations) {
        this.operations = operations;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return operations == null ? 0 : operations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChatManageItemHolder) holder, position);
    }

    public ChatManageItemHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item root's layout parameters are
        // applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_chat_manage, parent, false);
        return new ChatManageItemHolder(view, listener);
    }

    public void bindHolder(ChatManageItemHolder holder, int position) {
        holder.bind(operations.get(position), position);
    }

    public static class ChatManageItemHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private GroupOperationListener listener;
        private ETNetworkImageView iconImage;
        private TextView nameText;

        public ChatManageItemHolder(View view, GroupOperationListener listener) {
            super(view);
            this.itemView = view;
            this.listener = listener;
            this.iconImage = itemView.findViewById(R.id.iv_icon);
            this.nameText = itemView.findViewById(R.id.tv_name);
        }

        public void bind(GroupInfo.Operation operation, int position) {
            if (operation == null) {
                return;
            }
            // Type 15 uses a local mute drawable chosen by listener.canOperate() instead of the
            // remote icon_url. Every other type loads icon_url with -1 given in place of a
            // drawable resource.
            if (operation.type == 15) {
                if (listener.canOperate()) {
                    iconImage.loadImage("", R.drawable.im_icon_mute);
                } else {
                    iconImage.loadImage("", R.drawable.im_icon_mute2);
                }
            } else {
                iconImage.loadImage(operation.icon_url, -1);
            }
            nameText.setText(operation.title == null ? "" : operation.title);
            // The lambda captures the position from bind time, not from getAdapterPosition. Both
            // here and in the type 15 branch, listener must be non-null.
            itemView.setOnClickListener(view -> listener.onOperation(operation, position));
        }
    }
}
