/*
 * Shows an empty-state placeholder with a title, an optional subtitle and an icon, filled from an
 * ItemInfo. initViews forces the root to the full screen width. bindData changes only the parts
 * that the ItemInfo actually supplies.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.lannenia.story.R;

public class IconEmptyViewHolder extends BaseLayoutView {

	private LinearLayout rootLayout;

	private TextView emptyText;

	private TextView emptyExtraText;

	private ImageView emptyIcon;

	public IconEmptyViewHolder(Activity activity) {
		super(activity);
		initViews();
	}


	@Override
	public View getContentView() {
		return contentView;
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_empty_view;
	}

	@Override
	public void initViews() {
		rootLayout = contentView.findViewById(R.id.ll_root);
		// The root is set to the screen width, overriding MATCH_PARENT, while its height still
		// matches the parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.width = AppConstants.screenWidth;
		rootLayout.setLayoutParams(params);
		emptyText = contentView.findViewById(R.id.tv_empty);
		emptyExtraText = contentView.findViewById(R.id.tv_empty_extra);
		emptyIcon = contentView.findViewById(R.id.iv_empty);
	}

	@Override
	public void onClick(View view) {

	}

	public void bindData(ItemInfo itemInfo) {
		// A null or blank ItemInfo leaves the placeholder exactly as it was.
		if (null == itemInfo || itemInfo.isBlank()) {
			return;
		}

		// An empty title keeps the text already in the view.
		if (!TextUtils.isEmpty(itemInfo.getTitle())) {
			emptyText.setText(itemInfo.getTitle());
		}
		if (TextUtils.isEmpty(itemInfo.getSubtitle())) {
			emptyExtraText.setVisibility(View.GONE);
		} else {
			emptyExtraText.setVisibility(View.VISIBLE);
			emptyExtraText.setText(itemInfo.getSubtitle());
		}

		// getType is used as a drawable resource id. A value of 0 leaves the current icon in
		// place.
		if (0 != itemInfo.getType()) {
			emptyIcon.setImageResource(itemInfo.getType());
		}

	}
}
