/*
 * Lists operation entries, each shown as an icon and a title from a shared row layout, and reports
 * a view event for an entry each time its row is rendered. Constructors store the given list, or
 * an empty one for null. setOperations replaces the contents of the held list with the new entries
 * and then redraws. getOperation gives the entry at a position, or null when the position is at or
 * past the end.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class SquareOperationAdapter extends RecyclerView.Adapter<ABaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<GroupInfo.Operation> operations;
    public SquareOperationAdapter(Context context) {
        this(context, null);
    }

    public SquareOperationAdapter(Context context, List<GroupInfo.Operation> operations) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A list passed here is stored as is, so a later setOperations clears and refills that
        // same list.
        this.operations = operations == null ? new ArrayList<GroupInfo.Operation>() : operations;
    }

    public void setOperations(List<GroupInfo.Operation> operations) {
        if (this.operations == null) {
            this.operations = new ArrayList<>();
        }
        // Clearing and copying keeps the new entries in the list already held, not in the list
        // passed to this call.
        this.operations.clear();
        this.operations.addAll(operations);
        notifyDataSetChanged();
    }

    public GroupInfo.Operation getOperation(int position) {
        return this.operations != null && this.operations.size() > position ? this.operations.get(position) : null;
    }

    @Override public int getItemCount() {
        return operations.size();
    }

    @Override
    public ABaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View ret = inflater.inflate(R.layout.item_square_operation, parent, false);
        // Each holder gets the context, its inflated row and this adapter.
        return new SquareOperationHolder(context, ret, this);
    }

    @Override
    public void onBindViewHolder(ABaseViewHolder holder, int position) {
        holder.bindItem(operations.get(position), position);
    }

    public class SquareOperationHolder extends ABaseViewHolder<GroupInfo.Operation, SquareOperationAdapter> {
        private ETNetworkImageView iconView;
        private TextView titleView;
        public SquareOperationHolder(Context context, View itemView, SquareOperationAdapter adapter) {
            super(context, itemView, adapter);
        }

        @Override protected void initViews() {
            iconView = findView(R.id.iv_avatar);
            titleView = findView(R.id.tv_operation);
        }

        @Override protected void renderItem(GroupInfo.Operation data, int pos) {
            // The event is reported each time a row renders, so a row that scrolls back into view
            // is reported again; a missing icon falls back to the default drawable.
            EventReporter.report("view", data.id, 35, 0, "", "", "");
            iconView.loadImage(data.icon_url, R.drawable.message_img_tool_default);
            titleView.setText(data.title);
        }
    }
}
