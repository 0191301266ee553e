/*
 * Builds a list of sign-task page sections from SignTaskItems, each carrying a viewType and a data
 * payload. onCreateViewHolder creates a view object for the type, stores it as the root View's tag
 * and wraps the root in a marker holder class. onBindViewHolder gets the view object back from the
 * tag and passes the item's data, cast to the type that view expects. Types 1 to 4 map to hot
 * topics, check-in period, task classification and task card; any other type gets a one-pixel
 * TextView.
 */
package cn.ralvitor.ecalendar.tools.coin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.MySignTaskResponseBean;
import cn.ralvitor.ecalendar.tools.coin.model.SignTaskItem;
import cn.ralvitor.ecalendar.tools.coin.view.HotTopicView;
import cn.ralvitor.ecalendar.tools.coin.view.SignTaskView;
import cn.ralvitor.ecalendar.tools.coin.view.TaskClassifyView;
import cn.ralvitor.ecalendar.tools.coin.view.TaskItemView;

import java.util.ArrayList;

public class MySignTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SignTaskItem> items;
    private Context context;

    public MySignTaskAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Null or empty input is ignored and the current rows stay. Otherwise the entries are copied
     * into the adapter's own list, so the caller's list is not kept.
     */
    public void setItems(ArrayList<SignTaskItem> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end reports type 0, which falls to the placeholder branch.
        return items.size() > position ? items.get(position).viewType : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                HotTopicView hotTopic = new HotTopicView(context, parent);
                View hotTopicView = hotTopic.getView();
                // The tag is the only link from the row back to its view object. Replacing it
                // elsewhere would break the cast in onBindViewHolder.
                hotTopicView.setTag(hotTopic);
                holder = new SignListHolder(hotTopicView);
                break;
            case 2:
                SignTaskView signTaskView = new SignTaskView(context, parent);
                View rootView = signTaskView.getRootView();
                rootView.setTag(signTaskView);
                holder = new CheckInHolder(rootView);
                break;
            case 3:
                TaskClassifyView classifyView = new TaskClassifyView(context, parent);
                View cardView = classifyView.getRootView();
                cardView.setTag(classifyView);
                holder = new CardHolder(cardView);
                break;
            case 4:
                TaskItemView taskItemView = new TaskItemView(context, parent);
                View taskView = taskItemView.getRootView();
                taskView.setTag(taskItemView);
                holder = new TaskCardHolder(taskView);
                break;
            default:
                TextView placeholderView = new TextView(context);
                // A height of 1 keeps rows of unknown type almost invisible while still giving the
                // holder a view.
                placeholderView.setHeight(1);
                holder = new PlaceholderHolder(placeholderView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SignTaskItem item = items.get(position);
        // Each cast must match the item's type: type 1 expects an ArrayList of topics, type 2 a
        // CheckInPeriod and type 4 a TaskCard, and a mismatch throws ClassCastException.
        // CardHolder and PlaceholderHolder rows are never bound, so type 3 shows whatever
        // TaskClassifyView built in its constructor.
        if (holder instanceof SignListHolder) {
            ((HotTopicView) ((SignListHolder) holder).itemView.getTag()).setTopics((ArrayList) item.data);
        } else if (holder instanceof CheckInHolder) {
            ((SignTaskView) ((CheckInHolder) holder).itemView.getTag()).bindPeriod((MySignTaskResponseBean.CheckInPeriod) item.data);
        } else if (holder instanceof TaskCardHolder) {
            ((TaskItemView) ((TaskCardHolder) holder).itemView.getTag()).bind((MySignTaskResponseBean.TaskCard) item.data);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder classes carry no state; they exist so onBindViewHolder can tell row kinds apart
     * with instanceof.
     */
    private class SignListHolder extends RecyclerView.ViewHolder {
        public SignListHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class CheckInHolder extends RecyclerView.ViewHolder {
        public CheckInHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {
        public CardHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class TaskCardHolder extends RecyclerView.ViewHolder {
        public TaskCardHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }
}
