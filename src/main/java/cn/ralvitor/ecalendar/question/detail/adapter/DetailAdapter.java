/*
 * Shows the question detail list in a RecyclerView. Each row's type comes from the class of the
 * element in one mixed list: BlankBean gives a head row, QuesDetailBean the question detail,
 * QuesAnswerBean an answer, ReservedBean a title and ItemInfo an "other" row. When hasMore is set,
 * one extra footer row follows the list. Detail, answer and other rows wrap a separate item-view
 * object: its root view becomes the holder's itemView, and binding is passed on to it along with
 * the adapter's click listener.
 */
package cn.ralvitor.ecalendar.question.detail.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.ReservedBean;
import cn.ralvitor.ecalendar.bean.net.QuesAnswerBean;
import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.question.itemview.AnswerViewHolder;
import cn.ralvitor.ecalendar.question.itemview.EmptyViewHolder;
import cn.ralvitor.ecalendar.question.itemview.QuesDetailViewHolder;
import cn.ralvitor.ecalendar.tools.life.FootLoadViewHolder;
import cn.ralvitor.ecalendar.tools.life.HeadViewHolder;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter {

    private static final int TYPE_DETAIL = 1;
    private static final int TYPE_ANSWER = 2;
    private static final int TYPE_FOOT = 3;
    private static final int TYPE_HEAD = 4;
    private static final int TYPE_TITLE = 5;
    private static final int TYPE_OTHER = 6;

    private List items;
    private ItemClickListener listener;
    private boolean hasMore = false;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * clearAll replaces the contents and false appends, for example true for the first page and
     * false for later pages. The items argument must not be null, because addAll reads it.
     */
    public void setItems(List items, boolean clearAll, boolean hasMore) {
        if (this.items == null) {
            this.items = new ArrayList();
        }

        if (clearAll) {
            this.items.clear();
        }

        this.items.addAll(items);
        this.hasMore = hasMore;
        // Every change refreshes the whole list, not just the added range.
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        if (items != null) {
            int count = items.size();
            if (position >= 0 && position < count) {
                return items.get(position);
            }
        }

        return null;
    }

    /**
     * An index out of range is ignored. No notify call is made here, so the caller has to tell the
     * RecyclerView about the removal.
     */
    public void removeItem(int index) {
        if (items != null) {
            int count = items.size();
            if (index >= 0 && index < count) {
                items.remove(index);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DETAIL:
                QuesDetailViewHolder quesDetailViewHolder = new QuesDetailViewHolder(parent);
                return new DetailHolder(quesDetailViewHolder.getItemView(), quesDetailViewHolder);

            case TYPE_HEAD:
                return HeadViewHolder.create(parent);

            case TYPE_FOOT:
                return FootLoadViewHolder.create(parent);

            case TYPE_TITLE:
                View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_title, parent, false);
                return new TitleHolder(titleView);

            case TYPE_OTHER:
                EmptyViewHolder emptyViewHolder = new EmptyViewHolder(parent);
                return new OtherHolder(emptyViewHolder.getItemView(), emptyViewHolder);

            case TYPE_ANSWER:
            // Any view type that is not listed falls back to an answer row, including the default
            // type that getItemViewType returns for unknown elements.
            default:
                AnswerViewHolder answerViewHolder = new AnswerViewHolder(parent);
                return new AnswerHolder(answerViewHolder.getItemView(), answerViewHolder);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only detail, answer and other holders read items here. The footer, whose position equals
        // items.size(), never reaches items.get, and head and title rows need no data.
        if (items != null) {
            if (holder instanceof DetailHolder) {
                QuesDetailBean bean = (QuesDetailBean) items.get(position);
                ((DetailHolder) holder).bind(bean, position);
            } else if (holder instanceof AnswerHolder) {
                QuesAnswerBean bean = (QuesAnswerBean) items.get(position);
                ((AnswerHolder) holder).bind(bean, position);
            } else if (holder instanceof OtherHolder) {
                ItemInfo info = (ItemInfo) items.get(position);
                ((OtherHolder) holder).bind(info, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 items with hasMore gives 11 rows, and the last one is the footer; with
        // no list set there are 0 rows.
        return items == null ? 0 : hasMore ? (items.size() + 1) : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            // The footer check must come before items.get, because the footer position lies one
            // past the end of the list.
            if (hasMore && position == items.size()) {
                return TYPE_FOOT;
            }

            Object o = items.get(position);
            if (o instanceof BlankBean) {
                return TYPE_HEAD;
            } else if (o instanceof QuesDetailBean) {
                return TYPE_DETAIL;
            } else if (o instanceof QuesAnswerBean) {
                return TYPE_ANSWER;
            } else if (o instanceof ReservedBean) {
                return TYPE_TITLE;
            } else if (o instanceof ItemInfo) {
                return TYPE_OTHER;
            }
        }

        return super.getItemViewType(position);
    }

    /**
     * 是否是最后一个条目
     */
    public boolean isLastItem(int position) {
        // The footer is counted: with 10 items and hasMore set, position 10 is the last row and
        // position 9 is not.
        return position + 1 >= getItemCount();
    }

    class DetailHolder extends RecyclerView.ViewHolder {

        private QuesDetailViewHolder detailView;

        DetailHolder(@NonNull View itemView, QuesDetailViewHolder detailView) {
            super(itemView);
            this.detailView = detailView;
        }

        public void bind(QuesDetailBean bean, int position) {
            if (detailView != null) {
                detailView.bind(bean, position);
                // The listener is passed on at every bind, so a recycled view always gets the
                // adapter's current listener.
                detailView.setListener(listener);
            }
        }
    }

    class AnswerHolder extends RecyclerView.ViewHolder {

        private AnswerViewHolder answerView;

        AnswerHolder(@NonNull View itemView, AnswerViewHolder answerView) {
            super(itemView);
            this.answerView = answerView;
        }

        public void bind(QuesAnswerBean bean, int position) {
            if (answerView != null) {
                answerView.bind(bean, position);
                // Set again at each bind for the same reason as in DetailHolder.
                answerView.setListener(listener);
            }
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {

        TitleHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class OtherHolder extends RecyclerView.ViewHolder {

        private EmptyViewHolder otherItemView;

        public OtherHolder(@NonNull View itemView, EmptyViewHolder otherItemView) {
            super(itemView);
            this.otherItemView = otherItemView;
        }

        public void bind(ItemInfo info, int position) {
            otherItemView.bind(info, position);
        }
    }
}
