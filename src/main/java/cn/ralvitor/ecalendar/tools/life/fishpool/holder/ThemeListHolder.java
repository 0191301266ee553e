/*
 * Hosts a horizontal RecyclerView of recommended themes plus a "more" link. The
 * ThemeListRecyclerAdapter is created once in the constructor with fromType and attached in
 * createView, so each bind only pushes new data into it. bindThemes passes -1 as the selection,
 * while bindThemesSelected passes the given selectId. The more link calls
 * HotCycleListActivity.open with 1, which needs an Activity context.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.RecommendThemeData;
import cn.ralvitor.ecalendar.bean.gson.RecommendThemeDataWrapper;
import cn.ralvitor.ecalendar.common.BaseItemHolder;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.fishpool.HotCycleListActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.ThemeListRecyclerAdapter;
import cn.lannenia.story.R;

import java.util.List;

public class ThemeListHolder extends BaseItemHolder<RecommendThemeDataWrapper> {
    private RecyclerView themeRecyclerView;
    private TextView moreThemeView;
    private ThemeListRecyclerAdapter themeAdapter;

    public ThemeListHolder(Context context, int fromType) {
        super(context);
        // Created before any view exists, so the same adapter instance lives across all binds of
        // this holder.
        themeAdapter = new ThemeListRecyclerAdapter(context, fromType);
    }

    @Override
    public View createView(ViewGroup parent, int layoutId) {
        view = inflater.inflate(layoutId, parent, false);
        themeRecyclerView = view.findViewById(R.id.rv_theme_container);
        moreThemeView = view.findViewById(R.id.tv_more_theme);
        themeRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Spacing values 0, 10dp, 15dp and 15dp are converted to pixels with the holder's context.
        themeRecyclerView.addItemDecoration(new SpaceItemDecoration(0, CommonUtils.dpToPx(context, 10.0F),
                CommonUtils.dpToPx(context, 15.0F), CommonUtils.dpToPx(context, 15.0F)));
        themeRecyclerView.setAdapter(themeAdapter);
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(RecommendThemeDataWrapper data) {
        // data must be non-null; its circleDtoList and id are forwarded unchanged.
        bindThemes(data.circleDtoList, data.id);
    }

    public void bindThemes(List<RecommendThemeData> themes, int id) {
        moreThemeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click casts the context, so the holder must be built with an Activity.
                HotCycleListActivity.open((Activity) context, 1);
            }
        });
        // -1 is passed where bindThemesSelected passes a chosen id.
        themeAdapter
                .updateThemes(themes, id, -1);
    }

    /**
     * Does not set the more link's listener, so the link keeps whatever an earlier bindThemes
     * attached, if any.
     */
    public void bindThemesSelected(List<RecommendThemeData> themes, int id, int selectId) {
        themeAdapter
                .updateThemes(themes, id, selectId);
    }

}
