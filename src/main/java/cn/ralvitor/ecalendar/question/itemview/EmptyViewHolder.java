/*
 * Shows an empty-state row with a fixed question placeholder image and the item's title as the
 * only text, hiding the main empty label. bind also sets the row height to half of
 * AppConstants.screenHeight by writing straight into the item view's existing layout params.
 */
package cn.ralvitor.ecalendar.question.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.question.detail.adapter.BaseHolder;
import cn.lannenia.story.R;

public class EmptyViewHolder extends BaseHolder<ItemInfo> {
    public EmptyViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_empty_view;
    }

    @Override
    public void bind(ItemInfo data, int position) {
        ImageView ivEmpty = (ImageView) findView(R.id.iv_empty);
        ivEmpty.setImageResource(R.drawable.default_img_question);

        TextView tvEmpty = (TextView) findView(R.id.tv_empty);
        tvEmpty.setVisibility(View.GONE);

        TextView tvEmptyExtra = (TextView) findView(R.id.tv_empty_extra);
        tvEmptyExtra.setVisibility(View.VISIBLE);
        tvEmptyExtra.setText(data.getTitle());

        getItemView().getLayoutParams().height = AppConstants.screenHeight / 2;
    }
}
