/*
 * Binds a section title row. Only the exact title "最近使用" shows the clear link, and its taps are
 * forwarded to the HistoryClearListener given at construction after ClickFilter drops rapid
 * repeats. Any other title, including null, hides the link.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.holder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.BaseItemHolder;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.HistoryClearListener;
import cn.lannenia.story.R;

public class HistoryTitleHolder extends BaseItemHolder<String> {

    private TextView titleView;
    private TextView clearView;
    private HistoryClearListener clearListener;

    public HistoryTitleHolder(Context context, HistoryClearListener listener) {
        super(context);
        this.clearListener = listener;
    }

    @Override
    public View createView(ViewGroup parent, @LayoutRes int layoutId) {
        view = inflater.inflate(layoutId, parent, false);
        titleView = view.findViewById(R.id.tv_title);
        clearView = view.findViewById(R.id.tv_clear_history);
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(final String title) {
        // The visibility is set in both branches, because a reused row may have shown the link for
        // an earlier title.
        if (TextUtils.equals(title, "最近使用")) {
            clearView.setVisibility(View.VISIBLE);
            clearView.setText("清除记录");
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped before any listener call.
                    if (ClickFilter.isFastClick()) {
                        return;
                    }
                    notifyClearHistory();
                }
            });
        } else {
            clearView.setVisibility(View.GONE);
        }
        titleView.setText(title);
    }

    /**
     * With a null listener, taps on the link do nothing.
     */
    private void notifyClearHistory() {
        if (clearListener != null) {
            clearListener.onHistoryCleared();
        }
    }
}
