/*
 * Backs a ListView of search results with one flat list of mixed objects: a string title row, one
 * SearchQuery row carrying the keyword, then any CycleItemBean results. setSearchResult rebuilds
 * that list and appendItems adds more results to its end; each then calls notifyDataSetChanged so
 * the list redraws. getItemViewType maps each entry's runtime class to a view type. getView uses
 * that type to pick a holder class and layout, creating the holder for a fresh view or reading it
 * back from convertView.getTag(). The constructor keyword goes to every result row's holder, while
 * the keyword passed to setSearchResult only goes into the SearchQuery row.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.holder.CycleItemHolder;
import cn.ralvitor.ecalendar.tools.life.fishpool.holder.HistoryTitleHolder;
import cn.ralvitor.ecalendar.tools.life.fishpool.holder.RecommendCircleHolder;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {


    /**
     * Row types are 0 to 2, all below VIEW_TYPE_COUNT, because ListView expects every value from
     * getItemViewType to lie between 0 and getViewTypeCount minus one.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_COUNT = 3;
    private static final int VIEW_TYPE_QUERY = 2;
    private String keyword;
    /**
     * Rows in display order; the class of each entry (String, SearchQuery or CycleItemBean) alone
     * decides its row type.
     */
    private List<Object> items = new ArrayList<>();
    private Context context;
    /**
     * Handed only to the holder of the SearchQuery row.
     */
    private CircleClickListener callback;
    private List<CycleItemBean> themes = new ArrayList<>();

    public SearchAdapter(Context context, String keyword, CircleClickListener callback) {
        this.context = context;
        this.keyword = keyword;
        this.callback = callback;
    }

    /**
     * Replaces the list instead of clearing it, so rows appended earlier are dropped. Results
     * ["a","b"] give title, query, a, b (four rows); a null or empty result gives only title and
     * query, so the query row is present either way.
     */
    public void setSearchResult(List<CycleItemBean> result, String keyword) {
        items = new ArrayList<>();
        items.add("搜索结果");
        if (result != null && result.size() != 0) {
            SearchQuery query = new SearchQuery(keyword);
            items.add(query);
            items.addAll(result);
        } else {
            SearchQuery query = new SearchQuery(keyword);
            items.add(query);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds rows after the current ones with no new title or query row; those lead the list only if
     * setSearchResult built it beforehand.
     */
    public void appendItems(List<CycleItemBean> result) {
        if (items != null) {
            items.addAll(result);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // An entry of any other class yields -1, which getView sends to its default branch.
        if (items.get(position) instanceof String) {
            return VIEW_TYPE_HEADER;
        } else if (items.get(position) instanceof CycleItemBean) {
            return VIEW_TYPE_ITEM;
        } else if (items.get(position) instanceof SearchQuery) {
            return VIEW_TYPE_QUERY;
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
        // The id is just the position, so it names a different item after setSearchResult rebuilds
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                HistoryTitleHolder historyTitle;
                // A null convertView means there is no recycled row; a non-null one comes from a
                // row of the same view type and holds this type's holder in its tag.
                if (convertView == null) {
                    // The header holder gets null where ThemeAdapter passes itself as a
                    // HistoryClearListener.
                    historyTitle = new HistoryTitleHolder(context, null);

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
                    // Result rows always get true for the flag that ThemeAdapter fills from
                    // withHistory, plus the constructor keyword.
                    theme = new CycleItemHolder(context, true, keyword);
                    view = theme.createView(parent, R.layout.list_item_theme);
                } else {
                    theme = (CycleItemHolder) convertView.getTag();
                    view = convertView;
                }
                theme.bindData((CycleItemBean) getItem(position));
                break;
            case VIEW_TYPE_QUERY:
                RecommendCircleHolder recommend;

                if (convertView == null) {
                    recommend = new RecommendCircleHolder(context,callback);
                    view = recommend.createView(parent, R.layout.list_item_theme_no_search);
                } else {
                    recommend = (RecommendCircleHolder) convertView.getTag();
                    view = convertView;
                }
                recommend.bindData((SearchQuery) getItem(position));
                break;
            // Returns convertView, possibly null, for entries of unknown class.
            default:
                view = convertView;
                break;
        }
        return view;
    }

    /**
     * Empties the list in place; the title and query rows come back only through setSearchResult.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Row marker that holds the searched keyword, which the query row's holder reads through
     * getKeyword.
     */
    public static class SearchQuery {

        public String getKeyword() {
            return keyword;
        }

        private String keyword;

        public SearchQuery(String keyword) {
            this.keyword = keyword;
        }
    }
}
