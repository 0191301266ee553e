/*
 * Builds the list of theme rows, mixing string titles, a history entry, a HotTopicHeader marker
 * and CycleItemBean rows in one list. setThemes rebuilds that list. With withHistory set, it puts
 * a recent title and the ThemeHistoryManager history first when there is any, then a hot title,
 * the marker and the themes; otherwise it adds the themes alone. getItemViewType maps each entry's
 * class to one of four view types, and getView creates or reuses the matching holder. The adapter
 * passes itself to header holders as their HistoryClearListener; onHistoryCleared then empties the
 * stored history and runs setThemes again with the saved themes.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.ThemeHistoryManager;
import cn.ralvitor.ecalendar.tools.life.fishpool.holder.CycleItemHolder;
import cn.ralvitor.ecalendar.tools.life.fishpool.holder.HistoryTagHolder;
import cn.ralvitor.ecalendar.tools.life.fishpool.holder.HistoryTitleHolder;
import cn.ralvitor.ecalendar.tools.life.fishpool.holder.NoneCircleHolder;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends BaseAdapter implements HistoryClearListener {

    /**
     * Rows in display order; only the class of each entry decides its view type.
     */
    private List<Object> items = new ArrayList<>();
    private Context context;

    /**
     * Fixed at construction; it decides whether setThemes adds the history and hot-topic rows, and
     * it is passed on to every CycleItemHolder.
     */
    private boolean withHistory;
    /**
     * Last list given to setThemes, kept so onHistoryCleared can rebuild the rows without being
     * handed it again.
     */
    private List<CycleItemBean> themes = new ArrayList<>();

    /**
     * Empty marker; its instance in items stands for the row right after the hot-topic title and
     * maps to VIEW_TYPE_NO_RESULT.
     */
    public static class HotTopicHeader {

    }

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * The four row types use 0 to 3, all below this count as ListView requires.
     */
    private static final int VIEW_TYPE_COUNT = 4;
    private static final int VIEW_TYPE_HISTORY = 2;
    private static final int VIEW_TYPE_NO_RESULT = 3;
    private String keyword;

    public ThemeAdapter(Context context, boolean withHistory, String keyword) {
        this.context = context;
        this.withHistory = withHistory;
        this.keyword = keyword;

    }

    /**
     * With withHistory true, history present and two themes, the list becomes recent title,
     * history, hot title, marker, theme1, theme2: six rows. Without history it has four rows. The
     * list is rebuilt, so old rows never linger, and result must be non-null because addAll is
     * called on it.
     */
    public void setThemes(List<CycleItemBean> result) {
        items = new ArrayList<>();
        this.themes = result;
        if (withHistory) {
            if (ThemeHistoryManager.hasHistory()) {
                items.add("最近使用");
                // The history is added as one entry; getItemViewType gives it the history type
                // only if it is a List.
                items.add(ThemeHistoryManager.getHistory());
            }
            items.add("热门话题");
            items.add(new HotTopicHeader());
            items.addAll(themes);
        } else {
            items.addAll(themes);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so a caller that changes it must call notifyDataSetChanged itself.
     */
    public List<Object> getItems() {
        return items;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Each class matches one branch; anything else yields -1, and getView then returns
        // convertView.
        if (items.get(position) instanceof String) {
            return VIEW_TYPE_HEADER;
        } else if (items.get(position) instanceof CycleItemBean) {
            return VIEW_TYPE_ITEM;
        } else if (items.get(position) instanceof List) {
            return VIEW_TYPE_HISTORY;
        } else if (items.get(position) instanceof HotTopicHeader) {
            return VIEW_TYPE_NO_RESULT;
        } else {
            return -1;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                HistoryTitleHolder historyTitle;
                if (convertView == null) {
                    // Passing this adapter links each header row to onHistoryCleared.
                    historyTitle = new HistoryTitleHolder(context, this);

                    view = historyTitle.createView(parent, R.layout.list_item_theme_header);
                } else {
                    historyTitle = (HistoryTitleHolder) convertView.getTag();
                    view = convertView;
                }
                historyTitle.bindData((String) getItem(position));
                break;
            case VIEW_TYPE_ITEM:
                CycleItemHolder theme;
                if (convertView == null) {
                    // withHistory and the constructor keyword go to every theme row's holder.
                    theme = new CycleItemHolder(context, withHistory, keyword);
                    view = theme.createView(parent, R.layout.list_item_theme);
                } else {
                    theme = (CycleItemHolder) convertView.getTag();
                    view = convertView;
                }
                theme.bindData((CycleItemBean) getItem(position));
                break;
            case VIEW_TYPE_HISTORY:
                HistoryTagHolder history;

                if (convertView == null) {
                    history = new HistoryTagHolder(context);
                    view = history.createView(parent, R.layout.list_item_theme_history);
                } else {
                    history = (HistoryTagHolder) convertView.getTag();
                    view = convertView;
                }
                history.bindData((List) getItem(position));
                break;
            // Despite its name, this type renders the HotTopicHeader marker row.
            case VIEW_TYPE_NO_RESULT:
                NoneCircleHolder noResult;

                if (convertView == null) {
                    noResult = new NoneCircleHolder(context);
                    view = noResult.createView(parent, R.layout.list_item_theme_no);
                } else {
                    noResult = (NoneCircleHolder) convertView.getTag();
                    view = convertView;
                }
                noResult.bindData((HotTopicHeader) getItem(position));
                break;
            default:
                view = convertView;
                break;
        }
        return view;
    }

    @Override
    public void onHistoryCleared() {
        ThemeHistoryManager.clearHistory();
        setThemes(themes);
    }

    /**
     * Empties the rows but keeps themes, so a later onHistoryCleared brings the theme rows back.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
