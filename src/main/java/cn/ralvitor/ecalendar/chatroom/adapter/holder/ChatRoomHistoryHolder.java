/*
 * Renders one row of the chat-room history list: the entry's cover and title, when the user last
 * joined, who is online (up to six avatars), and any notice text. Tapping the row opens the detail
 * screen, and a long press offers to remove the entry. The constructor runs initViews, which finds
 * the child views in the inherited contentView, styles them and builds the long-press menu.
 * bindData can then run once for each bean shown in the row. A confirmed removal goes through
 * ChatRoomApi. On success it posts a ChatHistoryDeletedEvent on the default EventBus so that other
 * code can react.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.StringPair;
import cn.ralvitor.ecalendar.bean.gson.StatusResponseBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomHistoryBean;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.chatroom.util.VibratorHelper;
import cn.ralvitor.ecalendar.chatroom.view.ActionPopupWindow;
import cn.ralvitor.ecalendar.chatroom.view.StringSelectListener;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.eventbus.event.ChatHistoryDeletedEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatRoomHistoryHolder extends BaseLayoutView {

	/**
	 * 广告布局
	 */
	private ETADLayout adLayout;

	/**
	 * 图片
	 */
	private ETNetworkImageView itemImage;

	/**
	 * 在线用户头像布局
	 */
	private LinearLayout userImagesLayout;

	/**
	 * 描述信息
	 */
	private TextView descText;

	/**
	 * 进入时间
	 */
	private TextView enterTimeText;

	/**
	 * 在线人数
	 */
	private TextView onlineNumberText;

	/**
	 * Online
	 */
	private RelativeLayout onlineLayout;

	/**
	 * 无人在线时的文字
	 */
	private TextView offlineText;

	/**
	 * 提示文字
	 */
	private TextView atNoticeText;

	/**
	 * 视频图标
	 */
	private ImageView videoIcon;

	/**
	 * 长按菜单内容
	 */
	private List<StringPair> menuItems;

	/**
	 * Views are resolved during construction, so bindData can use every field as soon as the
	 * holder exists.
	 */
	public ChatRoomHistoryHolder(Activity activity) {
		super(activity);
		initViews();
	}


	@Override
	public View getContentView() {
		return contentView;
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_chat_room_history;
	}

	@Override
	public void initViews() {
		adLayout = contentView.findViewById(R.id.etAdLayout);

		userImagesLayout = contentView.findViewById(R.id.ll_image);
		itemImage = contentView.findViewById(R.id.iv_image);
		descText = contentView.findViewById(R.id.tv_desc);
		enterTimeText = contentView.findViewById(R.id.tv_enter_time);
		onlineNumberText = contentView.findViewById(R.id.tv_online_number);
		onlineLayout = contentView.findViewById(R.id.rl_online);
		offlineText = contentView.findViewById(R.id.tv_offline);
		atNoticeText = contentView.findViewById(R.id.tv_at_notice);


		videoIcon = contentView.findViewById(R.id.iv_video);

		// The cover gets rounded corners with a 2.5dp radius, converted to pixels for this
		// activity's density.
		itemImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
		itemImage.setImageRoundedPixel(CommonUtils.dpToPx(activity, 2.5f));
		// Replaces whatever layout params the XML gave the ad layout: full width, content height
		// and 10dp margins on the left and right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = CommonUtils.dpToPx(activity, 10);
		params.rightMargin = CommonUtils.dpToPx(activity, 10);
		adLayout.setLayoutParams(params);

		// first is the action key that onSelected compares against, and second is the label the
		// popup shows. The list is built once per holder and reused on every long press.
		StringPair deleteItem = new StringPair();
		deleteItem.first = "delete_chatroom_history";
		deleteItem.second = "删除头条话题";

		menuItems = new ArrayList<>();
		menuItems.add(deleteItem);

	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * A null history returns early, so the row keeps whatever the previous bind left in it.
	 */
	public void bindData(final ChatRoomHistoryBean history, int position) {
		if (null == history) {
			return;
		}

		// A last_join_time of zero or less hides the label. A positive value is shown as a
		// relative time after the prefix.
		if (0 < history.last_join_time) {
			enterTimeText.setVisibility(View.VISIBLE);
			enterTimeText.setText("上次进入 " + CommonUtils.formatRelativeTimeYear(history.last_join_time, true));
		} else {
			enterTimeText.setVisibility(View.GONE);
		}
		// The online block appears only when stats exist and online_count is positive. Otherwise
		// it is swapped for a fixed prompt in offlineText.
		if (null != history.stats && 0 < history.stats.online_count) {
			onlineLayout.setVisibility(View.VISIBLE);
			offlineText.setVisibility(View.GONE);
			onlineNumberText.setText(history.stats.online_count + "");
			if (null != history.user_images && !history.user_images.isEmpty()) {
				// Clearing first stops a reused row from piling the avatars of earlier binds on
				// top of the new ones.
				userImagesLayout.removeAllViews();
				userImagesLayout.setVisibility(View.VISIBLE);

				ETNetworkImageView imageView;
				// 最多显示6个在线用户头像
				int size = history.user_images.size() > 6 ? 6 : history.user_images.size();
				// All avatars share this one params object: 20x20dp with a 10dp gap on the right.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < size; i++) {
					imageView = new ETNetworkImageView(activity);
					imageView.setAdjustViewBounds(true);
					imageView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
					params.height = CommonUtils.dpToPx(activity, 20);
					params.width = CommonUtils.dpToPx(activity, 20);
					params.rightMargin = CommonUtils.dpToPx(activity, 10);
					imageView.setLayoutParams(params);
					imageView.loadImage(history.user_images.get(i), R.drawable.person_default);
					userImagesLayout.addView(imageView);
				}
			} else {
				userImagesLayout.setVisibility(View.GONE);
			}
		} else {
			onlineLayout.setVisibility(View.GONE);
			offlineText.setVisibility(View.VISIBLE);
			offlineText.setText("看看大家都聊聊些什么？");
		}

		// Notice text overrides the online and offline views set above. tip_notice wins over
		// at_notice, and when either is present both of those views are hidden.
		if (!TextUtils.isEmpty(history.tip_notice)) {
			atNoticeText.setVisibility(View.VISIBLE);
			onlineLayout.setVisibility(View.GONE);
			offlineText.setVisibility(View.GONE);
			atNoticeText.setText(history.tip_notice);
		} else if (!TextUtils.isEmpty(history.at_notice)) {
			atNoticeText.setVisibility(View.VISIBLE);
			onlineLayout.setVisibility(View.GONE);
			offlineText.setVisibility(View.GONE);
			atNoticeText.setText(history.at_notice);
		} else {
			atNoticeText.setVisibility(View.GONE);
		}

		// With null info the ad params are left as bound earlier, but the title, image, video icon
		// and listeners are cleared so the row no longer shows or opens the previous entry.
		if (null != history.info) {
			videoIcon.setVisibility((1 == history.info.video_tag) ? View.VISIBLE : View.GONE);
			// The ad params are keyed by info.id, and the position string is one-based. Position 0
			// gives "-880.1".
			adLayout.setAdParams(history.info.id, 35, 0);
			adLayout.setPosInfo("", "-880." + (position + 1), "");
			descText.setText(history.info.item_title);
			itemImage.loadImage(history.info.item_image, -1);
			adLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The click is reported before the detail screen starts. The extras come from
					// the bean captured when the listener was set.
					adLayout.reportClick();

					Intent intent = new Intent(activity, LifeDetailsActivity.class);
					intent.putExtra("ad_item_id", history.info.item_id);
					intent.putExtra("tid", "" + history.info.post_id);
					intent.putExtra("position", 1);
					intent.putExtra("origin", 1);
					activity.startActivity(intent);
				}
			});
			adLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The vibration gives haptic feedback before the action popup appears.
					VibratorHelper.getInstance().vibrate();
					ActionPopupWindow actionPopupWindow = new ActionPopupWindow(activity, new StringSelectListener() {
						@Override
						public void onSelected(String action) {
							// An empty action is ignored. Only the delete key sends a request.
							if (TextUtils.isEmpty(action)) {
								return;
							}
							if (TextUtils.equals(action, "delete_chatroom_history")) {
								// Asks the server to remove this entry, with info.id sent as a
								// string.
								ChatRoomApi.removeChatRoomMember(activity, history.info.id + "", new ContextCallback<StatusResponseBean>(activity) {
									@Override
									public void onSuccess(@NonNull StatusResponseBean response) {
										// The event carries both the entry id and the room id as
										// strings, so receivers can match either one.
										EventBus.getDefault().post(new ChatHistoryDeletedEvent(history.info.id + "", history.info.room_id + ""));
										CommonUtils.showToast("删除成功");
									}

									@Override
									public void onFail(@NonNull StatusResponseBean response) {
										// Shows the server's desc when it has one, and a generic
										// resource message otherwise.
										if (TextUtils.isEmpty(response.desc)) {
											CommonUtils.showResToast(R.string.team_leave_error);
										} else {
											CommonUtils.showToast(response.desc);
										}
									}

									@Override
									public void onError(VolleyError volleyError) {
										// The toast shows only if the activity is still alive,
										// because the network error can arrive after the screen
										// has closed.
										if (CommonUtils.isContextAlive(activity)) {
											CommonUtils.showResToastCompat(activity, R.string.team_leave_error);
										}
									}
								});
							}
						}
					});
					actionPopupWindow.showActions(adLayout, menuItems);
					// Returning true consumes the long press, so no click fires after the popup
					// opens.
					return true;
				}
			});
		} else {
			videoIcon.setVisibility(View.GONE);
			descText.setText("");
			itemImage.setImageDrawable(null);
			adLayout.setOnClickListener(null);
			adLayout.setOnLongClickListener(null);
		}

	}
}
