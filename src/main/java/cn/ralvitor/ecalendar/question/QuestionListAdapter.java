/*
 * Backs a RecyclerView whose position 0 is always a 1px spacer, followed by the items list. That
 * list mixes question rows (QuesDetailBean), a top-list header (QuestionTopListBean) and an
 * optional trailing PlaceholderBean that renders as a loading footer. setItems replaces the list
 * and appendItems adds pages, both leaving the placeholder last only while more pages exist, and
 * removeLoadingFooter drops it. Every adapter position is the items index plus one, which
 * getItemViewType and onBindViewHolder undo by subtracting one.
 */
package cn.ralvitor.ecalendar.question;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.PlaceholderBean;
import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;
import cn.ralvitor.ecalendar.bean.net.QuestionTopListBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.question.viewholder.QuestionClickListener;
import cn.ralvitor.ecalendar.question.viewholder.QuestionHeaderViewHolder;
import cn.ralvitor.ecalendar.question.viewholder.QuestionItemViewHolder;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> items = new ArrayList<>();
    private QuestionClickListener headerCallback;
    private Context context;
    /**
     * Subtracted from the items index to give the row index passed to question holders, so
     * items[3] is bound as row 2.
     */
    private int headerCount = 1;
    private String keyword = "";

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public QuestionListAdapter(Context context) {
        this.context = context;
    }

    public void setHeaderCallback(QuestionClickListener headerCallback) {
        this.headerCallback = headerCallback;
    }

    /**
     * A null or empty list clears everything and adds no placeholder, even when hasMore is true.
     */
    public void setItems(List<Object> items, boolean hasMore) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            if (hasMore) {
                this.items.add(new PlaceholderBean());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null list changes nothing. With hasMore and a trailing placeholder, the new items are
     * inserted at index size minus two, clamped at zero. Without hasMore, any trailing placeholder
     * is removed and the new items go at the end.
     */
    public void appendItems(List<Object> list, boolean hasMore) {
        if (list != null) {
            if (hasMore) {
                if (items.size() == 0) {
                    items.addAll(list);
                } else {
                    int index = items.size() - 1;
                    if (items.get(items.size() - 1) instanceof PlaceholderBean) {
                        items.addAll((index - 1 < 0 ? 0 : index), list);
                    } else {
                        items.addAll(list);
                    }
                }
            } else {
                if (items.size() > 0) {
                    Object obj = items.get(items.size() - 1);
                    if (obj instanceof PlaceholderBean) {
                        items.remove(obj);
                    }
                }
                items.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public void removeLoadingFooter() {
        if (items.size() > 0) {
            if (items.get(items.size() - 1) instanceof PlaceholderBean) {
                items.remove(items.size() - 1);
                notifyDataSetChanged();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 4 is the spacer, 1 a question row and 2 the header. Any other type, including 3 for
        // the placeholder and 0 for unknown objects, gets a loading footer.
        if (viewType == 4) {
            TextView textView = new TextView(context);
            textView.setHeight(1);
            return new RecyclerView.ViewHolder(textView) {
            };
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_question_main, parent, false);
            return new QuestionItemViewHolder(view);
        }
        if (viewType == 2) {
            return QuestionHeaderViewHolder.create(context, parent);
        }
        return new LoadingViewHolder(new LoadingViewBottom(context));
    }

    @Override
    public int getItemViewType(int position) {
        // The spacer takes adapter position 0, so items are read at position minus one.
        if (position == 0) {
            return 4;
        }
        Object obj = items.get(position - 1);
        if (obj instanceof QuesDetailBean) {
            return 1;
        } else if (obj instanceof QuestionTopListBean) {
            return 2;
        } else if (obj instanceof PlaceholderBean) {
            return 3;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Converts to an items index; spacer and loading holders need no binding.
        position--;
        if (holder instanceof QuestionHeaderViewHolder) {
            QuestionHeaderViewHolder hd = (QuestionHeaderViewHolder) holder;
            // The header is told whether the list is empty or holds only the header.
            hd.bind((QuestionTopListBean) items.get(position), isEmptyOrHeaderOnly());
            hd.setRecordUrl(keyword);
            hd.setListener(headerCallback);
        } else if (holder instanceof QuestionItemViewHolder) {
            QuestionItemViewHolder vh = (QuestionItemViewHolder) holder;
            vh.bind((QuesDetailBean) items.get(position), position - headerCount);
            vh.setListener(headerCallback);
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the spacer row.
        return items.size() + 1;
    }

    /**
     * Returns the live list, so callers that change it must notify the adapter themselves.
     */
    public List<Object> getItems() {
        return items;
    }

    /**
     * True for an empty list or one whose only entry is a header.
     */
    public boolean isEmptyOrHeaderOnly() {
        return items.size() == 0 || (items.size() == 1 && items.get(0) instanceof QuestionTopListBean);
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            LoadingViewBottom view = (LoadingViewBottom) itemView;
            // Forces the footer to screen width, creating layout params if it has none, and shows
            // its loading indicator.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (params != null) {
                params.width = AppConstants.screenWidth;
            } else {
                view.setLayoutParams(new RecyclerView.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.setLoadingVisible(View.VISIBLE);
        }
    }
}
