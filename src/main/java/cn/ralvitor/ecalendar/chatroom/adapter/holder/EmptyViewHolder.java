/*
 * Shows a full-width placeholder row whose main text and optional second line come from an
 * ItemInfo. The constructor finds the views once, and each bind call then updates only the text
 * and visibility of those views.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.lannenia.story.R;

public class EmptyViewHolder extends BaseLayoutView {
    private LinearLayout root;
    private TextView emptyText;
    private TextView emptyExtra;

    public EmptyViewHolder(Activity activity) {
        super(activity);
        initViews();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void initViews() {
        // The root's width is set to the screen width in pixels, so the placeholder spans the
        // screen whatever its parent measures.
        root = contentView.findViewById(R.id.ll_root);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = AppConstants.screenWidth;
        root.setLayoutParams(params);
        emptyText = contentView.findViewById(R.id.tv_empty);
        emptyExtra = contentView.findViewById(R.id.tv_empty_extra);
    }

    public void bind(ItemInfo itemInfo) {
        // A null or blank item leaves the views exactly as the last bind or the layout left them.
        if (itemInfo == null || itemInfo.isBlank()) {
            return;
        }

        // An empty title keeps whatever text the view already has, so the layout's default message
        // shows until a title is given.
        if (!TextUtils.isEmpty(itemInfo.getTitle())) {
            emptyText.setText(itemInfo.getTitle());
        }

        // The second line is hidden with GONE rather than INVISIBLE, so it takes no space when the
        // subtitle is empty.
        if (TextUtils.isEmpty(itemInfo.getSubtitle())) {
            emptyExtra.setVisibility(View.GONE);
        } else {
            emptyExtra.setVisibility(View.VISIBLE);
            emptyExtra.setText(itemInfo.getSubtitle());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_empty_view;
    }

    @Override
    public void onClick(View view) {

    }
}
