/*
 * Adapts a list of MessageItem rows to a ListView with four recycled view types: time, tip, and
 * left or right chat bubbles. Each row's type field picks both the view type and the holder kept
 * in the view's tag. The keyword and long-click listener reach a bubble only when it is first
 * built, so their setters must run before views are created. The bubbles' resend callback lands
 * here and opens an image viewer over all image messages in the list.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.tools.life.message.views.MessageTimeView;
import cn.ralvitor.ecalendar.tools.life.message.views.PrivateMessageView;
import cn.ralvitor.ecalendar.tools.life.message.views.TipView;

import java.util.ArrayList;

public class PrivateMessageListAdapter extends BaseAdapter implements PrivateMessageView.OnMessageResendListener {
	private Context context;
	private ArrayList<MessageItem> items;
	private String keyword;
	private PrivateMessageView.OnMessageLongClickListener listener;

	public PrivateMessageListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(ArrayList<MessageItem> items) {
		this.items = items;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setListener(PrivateMessageView.OnMessageLongClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Four types matches ViewType codes 0 to 3, so every item type must stay in that range.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		MessageItem o = (MessageItem) getItem(position);

		TipView tipView;
		MessageTimeView timeView;
		PrivateMessageView msgView;
		// The tag stored at creation is cast back on reuse, relying on the framework handing back
		// only views of the same type.
		switch (getItemViewType(position)) {
		case MessageConstants.ViewType.TIME:
			if (convertView == null) {
				timeView = new MessageTimeView(context);
				convertView = timeView.getRootView();
				convertView.setTag(timeView);
			} else {
				timeView = (MessageTimeView) convertView.getTag();
			}
			timeView.setTime(o.itemId);
			break;
		case MessageConstants.ViewType.TIP:
			if (convertView == null) {
				tipView = new TipView(context);
				convertView = tipView.getRootView();
				convertView.setTag(tipView);
			} else {
				tipView = (TipView) convertView.getTag();
			}
			tipView.setTip(o.text);
			break;
		case MessageConstants.ViewType.LEFT:
			if (convertView == null) {
				msgView = new PrivateMessageView(context, 0);
				msgView.setResendListener(this);
				msgView.setLongClickListener(listener);
				convertView = msgView.getRootView();
				convertView.setTag(msgView);
			} else {
				msgView = (PrivateMessageView) convertView.getTag();
			}
			msgView.bind(o.message);
			break;
		case MessageConstants.ViewType.RIGHT:
			if (convertView == null) {
				msgView = new PrivateMessageView(context, 1);
				msgView.setResendListener(this);
				// Only right-hand bubbles get the keyword, and only at creation; a later
				// setKeyword reaches only newly built bubbles.
				msgView.setUserKey(keyword);
				msgView.setLongClickListener(listener);
				convertView = msgView.getRootView();
				convertView.setTag(msgView);
			} else {
				msgView = (PrivateMessageView) convertView.getTag();
			}
			msgView.bind(o.message);
			break;
		}
		return convertView;
	}

	/**
	 * Collects the content of every image bubble in list order and opens ImageViewer at the
	 * matching one: a positive msgId matches messageId, otherwise a non-empty localId matches
	 * localMsgId.
	 */
	@Override
	public void onResendClick(long msgId, String localId) {
		ArrayList<String> paths = new ArrayList<>();
		int index = -1;
		MessageItem item;
		for (int i = 0; i < getCount(); i++) {
			if (getItemViewType(i) != MessageConstants.ViewType.LEFT
					&& getItemViewType(i) != MessageConstants.ViewType.RIGHT) {
				continue;
			}

			item = (MessageItem) getItem(i);
			if (item.message == null || item.message.type != MessageConstants.MessageType.IMAGE) {
				continue;
			}

			paths.add(item.message.message.content);
			// Only the first match counts; e.g. with images on rows 2, 5 and 9 and a match on row
			// 5, three paths are sent and position is 1.
			if (index == -1) {
				if (msgId > 0) {
					if (item.message.messageId == msgId) {
						index = paths.size() - 1;
					}
				} else if (!TextUtils.isEmpty(localId) && TextUtils.equals(localId, item.message.localMsgId)) {
					index = paths.size() - 1;
				}
			}
		}

		// With no matching image nothing opens; a failing startActivity is only logged.
		if (paths.size() > 0 && index != -1) {
			try {
				Intent intent = new Intent(context, ImageViewer.class);
				intent.putExtra("pic_paths", paths.toArray(new String[paths.size()]));
				intent.putExtra("position", index);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
