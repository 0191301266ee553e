/*
 * Builds one list row for non-private notices and fills it from a MessageBean. The constructor
 * inflates the layout and caches the child views, the category labels and the title's base width
 * once. bindMessage can then be called again on the same instance, repainting the row for each new
 * bean. setClickListeners wires the root layout, and getRootView returns the view to place in a
 * list.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.MessageBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import pl.droidsonroids.gif.GifImageView;

public class OtherMessageView extends LifeMessageViewHolder {
	private Context context;
	private View rootView;

	private ETADLayout rootLayout;

	private RelativeLayout checkTrueLayout;
	private ImageView checkFalseView;
	private CustomCircleView checkCircleView;

	private ImageView redPointView;
	private ETNetworkImageView userImage;
	private TextView titleView;
	private TextView descView;
	private TextView tagView;
	private TextView timeView;

	private ImageView darenView;
	private GifImageView vipView;
	private TextView focusView;

	/**
	 * Category labels indexed by msg.position - 1, so their order must match the position codes
	 * used in bindMessage.
	 */
	private String[] messageTypes;

	private boolean editMode = false;

	/**
	 * Pixel budget for the title before the badges and the edit check are taken off; fixed at
	 * construction as the screen width minus 88dp.
	 */
	private int contentWidth;

	public OtherMessageView(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(R.layout.life_msg_listview_other, null);
		rootLayout = rootView.findViewById(R.id.ll_et_root);

		messageTypes = new String[] { context.getString(R.string.msg_type_life),
				context.getString(R.string.msg_type_lizhi), context.getString(R.string.msg_type_remind),
				context.getString(R.string.msg_type_weather), context.getString(R.string.msg_type_festival),
				context.getString(R.string.msg_type_credit), context.getString(R.string.msg_type_shop),
				context.getString(R.string.msg_type_private_message) };

		checkTrueLayout = rootView.findViewById(R.id.rl_check_true);
		checkCircleView = rootView.findViewById(R.id.ccv_check);
		checkCircleView.setRoundColor(context.getResources().getColor(R.color.color_theme));
		checkFalseView = rootView.findViewById(R.id.iv_check_false);

		redPointView = rootView.findViewById(R.id.iv_red_point);
		userImage = rootView.findViewById(R.id.en_image_user);
		userImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);

		titleView = rootView.findViewById(R.id.text_title);
		descView = rootView.findViewById(R.id.tv_desc);
		tagView = rootView.findViewById(R.id.tv_message_tag);
		timeView = rootView.findViewById(R.id.text_msg_time);

		darenView = rootView.findViewById(R.id.iv_daren);
		vipView = rootView.findViewById(R.id.iv_vip);
		focusView = rootView.findViewById(R.id.tv_focus);

		contentWidth = AppConstants.screenWidth - CommonUtils.dpToPx(context, 88);
	}

	public void bindMessage(MessageBean msg, boolean isEditMode) {
		message = msg;
		// Negative timestamps skip the ad parameters; otherwise the long is narrowed to int before
		// it is passed.
		if (msg.timestamp >= 0) {
			rootLayout.setAdParams((int) msg.timestamp, 8, 0);
		}
		// Only versions 1 and 2 touch the red dot; any other value leaves whatever visibility an
		// earlier bind set on this row.
		if (msg.version == 1) {//1为未读
			redPointView.setVisibility(View.VISIBLE);
		} else if (msg.version == 2) {//2为已读
			redPointView.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(msg.avatar)) {
			userImage.loadImage(msg.avatar, R.drawable.person_default);
		} else {
			// Without an avatar URL, positions 1 to 6 pick a built-in category icon and any other
			// position gets the default person image.
			switch (msg.position) {
			case 1:
				userImage.setImageResource(R.drawable.icon_msg_life);
				break;
			case 2:
				userImage.setImageResource(R.drawable.icon_msg_lizhi);
				break;
			case 3:
				userImage.setImageResource(R.drawable.icon_msg_remind);
				break;
			case 4:
				userImage.setImageResource(R.drawable.icon_msg_weather);
				break;
			case 5:
				userImage.setImageResource(R.drawable.icon_msg_festival);
				break;
			case 6:
				userImage.setImageResource(R.drawable.icon_msg_credit);
				break;
			default:
				userImage.setImageResource(R.drawable.person_default);
				break;
			}
		}

		// Position 8 with msgType 10 takes its text from title and desc; every other message uses
		// nick for the title and toast for the line below it.
		if (msg.position == 8 && msg.msgType == 10) {
			titleView.setText(msg.title);

			if (!TextUtils.isEmpty(msg.desc)) {
				descView.setVisibility(View.VISIBLE);
				descView.setText(msg.desc.trim());
			} else {
				descView.setVisibility(View.GONE);
			}

			focusView.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(msg.toast)) {
				descView.setVisibility(View.VISIBLE);
				descView.setText(msg.toast.trim());
			} else {
				descView.setVisibility(View.GONE);
			}

			if (TextUtils.equals(msg.actionType, "personal")) {
				focusView.setVisibility(View.VISIBLE);
				// For personal actions a nick longer than four characters loses its last four,
				// untrimmed: a nine-character nick shows its first five, and four or fewer show
				// whole.
				if (msg.nick.length() > 4) {
					titleView.setText(msg.nick.substring(0, msg.nick.length() - 4));
				} else {
					titleView.setText(msg.nick);
				}
			} else {
				focusView.setVisibility(View.GONE);
				titleView.setText(msg.nick.trim());
			}

		}

		// The title shrinks by 33dp for the expert badge, 23dp for the VIP badge and 18dp in edit
		// mode; on a 360dp-wide screen that is 272dp, dropping to 198dp with all three.
		int maxWidth = contentWidth;
		if (msg.expertStatus == 1) {
			darenView.setVisibility(View.VISIBLE);
			maxWidth -= CommonUtils.dpToPx(context, 33);
		} else {
			darenView.setVisibility(View.GONE);
		}

		if (msg.vipStatus == 1) {
			vipView.setVisibility(View.VISIBLE);
			maxWidth -= CommonUtils.dpToPx(context, 23);
		} else {
			vipView.setVisibility(View.GONE);
		}

		if (isEditMode) {
			maxWidth -= CommonUtils.dpToPx(context, 18);
		}
		titleView.setMaxWidth(maxWidth);

		timeView.setText(CommonUtils.formatRelativeTime(msg.createTime));

		// Positions 1 to 8 map to the local labels, e.g. 3 gives the remind label; 0, negatives or
		// values above 8 fall back to the server tag.
		if (msg.position > 0 && msg.position <= messageTypes.length) {
			tagView.setText(messageTypes[msg.position - 1]);
		} else {
			tagView.setText(msg.tag);
		}

		// In edit mode msg.read chooses between the checked and unchecked marks; outside edit mode
		// both are hidden.
		if (isEditMode) {
			if (msg.read) {
				checkTrueLayout.setVisibility(View.VISIBLE);
				checkFalseView.setVisibility(View.GONE);
			} else {
				checkTrueLayout.setVisibility(View.GONE);
				checkFalseView.setVisibility(View.VISIBLE);
			}
		} else {
			checkTrueLayout.setVisibility(View.GONE);
			checkFalseView.setVisibility(View.GONE);
		}
	}

	public View getRootView() {
		return rootView;
	}

	public void setClickListeners(final View.OnClickListener clickListener,
			View.OnLongClickListener longClickListener) {
		// Wraps the caller's listener: the click is reported on the layout unless editMode is set,
		// then always forwarded with rootLayout as the view.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!editMode) {
					rootLayout.reportClick();
				}
				clickListener.onClick(rootLayout);
			}
		});

		rootLayout.setOnLongClickListener(longClickListener);
	}
}
