/*
 * Empty-state row for the posts list: it hides the image, shows two fixed strings and forces the
 * row to a 100 dp height, ignoring the bound object.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.question.detail.adapter.BaseHolder;
import cn.lannenia.story.R;

public class EmptyPostItem extends BaseHolder<Object> {
    public EmptyPostItem(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void bind(Object bean, int position) {
        ImageView ivEmpty = findView(R.id.iv_empty);
        // Clearing the image resource before hiding it removes any picture left from an earlier
        // use of a recycled view.
        ivEmpty.setImageResource(0);
        ivEmpty.setVisibility(View.GONE);
        TextView tvEmpty = findView(R.id.tv_empty);
        tvEmpty.setText(R.string.attention_post_none);
        TextView tvSubEmpty = findView(R.id.tv_empty_extra);
        tvSubEmpty.setText(R.string.attention_post_recom);
        tvSubEmpty.setVisibility(View.VISIBLE);
        getItemView().getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.dimen_100_dp);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_empty_view;
    }
}
