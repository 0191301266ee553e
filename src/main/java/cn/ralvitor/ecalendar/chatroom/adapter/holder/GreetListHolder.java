/*
 * Builds and fills one row of the greeting list: avatar, name, last message, time, unread badge,
 * and a tag shown when data.initiative is true. The constructor inflates the row, and getView
 * hands that view to the caller. bindData then fills it and caps the name's width so that the name
 * and the time fit on one line.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.GreetListWrapper;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class GreetListHolder {
	private ETNetworkImageView avatarImage;
	private ImageView launchTagIcon;
	private TextView nameText;
	private TextView unreadText;
	private TextView msgText;
	private TextView timeText;
	public ETADLayout adLayout;

	private Activity activity;
	private View itemView;
	private ViewGroup parent;

	public GreetListHolder(Activity activity, ViewGroup parent) {
		this.activity = activity;
		this.parent = parent;
		initView();
	}

	public View getView() {
		return itemView;
	}

	public void initView() {
		// The row is inflated with no parent, so the layout params are set explicitly below:
		// match-parent width and wrap-content height.
		itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_greet, null);
		avatarImage = itemView.findViewById(R.id.iv_avatar);
		launchTagIcon = itemView.findViewById(R.id.iv_launch_tag);
		nameText = itemView.findViewById(R.id.tv_name);
		unreadText = itemView.findViewById(R.id.tv_unread);
		msgText = itemView.findViewById(R.id.tv_msg);
		timeText = itemView.findViewById(R.id.tv_time);
		adLayout = itemView.findViewById(R.id.etAdLayout);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemView.setLayoutParams(layoutParams);
	}

	public void bindData(GreetListWrapper.GreetListData data, int position) {
		if (null == data) {
			return;
		}

		// The ad params are the same for every row. Only the position string changes, and it is
		// not offset, so position 3 gives "-11030.1.3".
		adLayout.setAdParams(-11033L, 35, 0);
		adLayout.setPosInfo("", "-11030.1." + position, "");
		// A count of zero or less hides the badge.
		if (data.un_read_num <= 0) {
			unreadText.setVisibility(View.GONE);
		} else {
			unreadText.setVisibility(View.VISIBLE);
			unreadText.setText(data.un_read_num + "");
		}
		avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
		avatarImage.loadImage(data.avatar, R.drawable.person_default);
		nameText.setText(data.name);
		msgText.setText(data.last_msg);
		timeText.setText(CommonUtils.formatSmartTime(data.greet_time, true));
		launchTagIcon.setVisibility(data.initiative ? View.VISIBLE : View.GONE);


		// If timeText has not been laid out yet, it is measured with unspecified specs so that its
		// width can be used below.
		if (timeText.getMeasuredWidth() <= 0) {
			timeText.measure(0, 0);
		}
		int nameTextWidth;
		// The name width is the screen width minus 115dp minus the time width, and 63dp more when
		// the tag shows. At density 2 with a 1080px screen and a 100px time, that is
		// 1080-230-100=750, or 624 with the tag.
		if (data.initiative) {
			nameTextWidth = AppConstants.screenWidth - CommonUtils.dpToPx(activity, 90 + 25) - CommonUtils.dpToPx(activity, 63) - timeText.getMeasuredWidth();
		} else {
			nameTextWidth = AppConstants.screenWidth - CommonUtils.dpToPx(activity, 90 + 25) - timeText.getMeasuredWidth();
		}
		// A result of zero or less, on a narrow screen or with a wide time, falls back to the
		// screen width rather than a cap that is zero or negative.
		if (nameTextWidth > 0) {
			nameText.setMaxWidth(nameTextWidth);
		} else {
			nameText.setMaxWidth(AppConstants.screenWidth);
		}
	}
}
