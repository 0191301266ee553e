/*
 * Lets a user repost a tip-off attachment to chosen groups in a bottom sheet with a horizontal
 * list of group tiles. showGroups fills the adapter, which starts with every group selected, and
 * only then shows the dialog; toggling a tile updates the adapter's selected list and tells the
 * dialog, which hides the send button when nothing is selected. Send builds a RePostBean from the
 * attachment, the origin uid and the selected teams, posts it through BrokeNewsApi and dismisses.
 * A JSON parameter string built once in the constructor goes with every reported view and click
 * event.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.BrokeNewsRepostGroupBean;
import cn.ralvitor.ecalendar.bean.gson.RePostBean;
import cn.ralvitor.ecalendar.bean.gson.chat.CommunityTipOffAttachmentBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.publish.brokenews.BrokeNewsApi;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.share.contacts.adapter.ShareSelectionListener;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 展示可转发的群，选中后转发
 */
public class ShareTipOffDialog extends BaseDialog implements View.OnClickListener, ShareSelectionListener {
	private RecyclerView recyclerView;
	public TextView sendView;
	public TextView   cancelView;
	private Activity  activity;
	private ShareTipsOffAdapter adapter;
	private View rootView;
	private CommunityTipOffAttachmentBean tipOffAttachment;
	private long originUid;
	/**
	 * JSON holding the attachment origin as a string; built in the constructor and reused by every
	 * reportEvent call.
	 */
	private String paramsJson;

	public ShareTipOffDialog(Activity context, CommunityTipOffAttachmentBean tipOffAttachment, long originUid) {
		super(context, R.style.no_background_dialog);
		activity = context;
		this.tipOffAttachment = tipOffAttachment;
		this.originUid = originUid;
		// Content must be set before initViews, which looks the views up by id from this layout.
		setContentView(R.layout.dialog_share_tip_off);
		initViews();
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.gravity = Gravity.BOTTOM;
		// The window fills the screen width and sits at the bottom, animated by the dialog window
		// style.
		attributes.width = AppConstants.screenWidth;
		window.setAttributes(attributes);
		setCanceledOnTouchOutside(true);

		JSONObject jsonObject = new JSONObject();
		try {
			// The origin is concatenated with an empty string so it is stored as a JSON string
			// rather than a number.
			jsonObject.put("type", "" + tipOffAttachment.getOrigin());
		} catch (Exception e) {
			e.printStackTrace();
		}
		paramsJson = jsonObject.toString();

		// Both view events are reported only after paramsJson is built, since reportEvent reads
		// it.
		reportEvent("view", -51010);
		reportEvent("view", -51011);
	}

	private void initViews() {
		recyclerView = findViewById(R.id.rv_content);
		rootView = findViewById(R.id.ll_root_view);
		sendView = findViewById(R.id.tv_send);
		cancelView = findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		sendView.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
		LinearLayoutManager manager = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
		recyclerView.setLayoutManager(manager);
		int buttonColor = activity.getResources().getColor(R.color.color_f54c43);
		// Both state colors are the same red, so pressing the send button does not change its
		// color.
		CommonUtils.setRoundedStateBackground(sendView, CommonUtils.dpToPx(activity, 3f), buttonColor, buttonColor);
		// Starts with no data; groups arrive through showGroups.
		adapter = new ShareTipsOffAdapter(activity, null);
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
	}

	private void reportEvent(String eventType, int id) {
		EventReporter.report(eventType, id, 35, 0, "", paramsJson);
	}

	/**
	 * An empty or null list shows a toast and never opens the dialog.
	 */
	public void showGroups(List<BrokeNewsRepostGroupBean> groupList) {
		if (groupList == null || groupList.isEmpty()) {
			CommonUtils.showToast("没有可转发的群");
			return;
		}
		// Data is set before show, so the list is filled and every group preselected when the
		// dialog appears.
		adapter.setData(groupList);
		super.show();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.tv_cancel) {
			dismiss();
			reportEvent("click", -51011);
		} else if (id == R.id.tv_send) {
			// This is the adapter's own selection list, not a copy.
			List<BrokeNewsRepostGroupBean> selected = adapter.getSelected();
			MLog.e("选中的群个数为" + selected.size());
			// The request is started before dismiss, and its callback is tied to the activity, not
			// to this dialog.
			sendRepost(selected);
			dismiss();
			reportEvent("click", -51010);
		}
	}

	private void sendRepost(List<BrokeNewsRepostGroupBean> selected) {
		// With nothing selected no request is sent; the dialog still dismisses in onClick.
		if (selected == null || selected.isEmpty()) {
			return;
		}
		RePostBean rePostBean = new RePostBean();
		rePostBean.from_communication = 1;
		rePostBean.info_id = tipOffAttachment.getItemId();
		rePostBean.info_origin = tipOffAttachment.getOrigin();
		rePostBean.uid = SettingsCache.getInstance(ApplicationManager.appContext)
			.getUid();
		rePostBean.parent_id = tipOffAttachment.getMsgId();
		rePostBean.origin_uid = originUid;
		// Stays null unless the loop adds a team, so to_group is only assigned when at least one
		// group is selected.
		List<BrokeNewsRepostGroupBean.TeamBean> list = null;
		for (BrokeNewsRepostGroupBean bean : selected) {
			if (list == null) {
				list = new ArrayList<>();
			}
			//枚举类型格式特殊转化一下
			bean.team.type_enum = bean.team.type;
			// This rewrites the shared team objects, so after a repost the same beans hold the
			// value in type_enum and an empty type.
			bean.team.type = "";
			list.add(bean.team);
		}
		if (list != null) {
			rePostBean.to_group = list;
		}
		ContextCallback<NetResponse> callback = new ContextCallback<NetResponse>(activity) {
			@Override public void onSuccess(@NonNull NetResponse response) {
				// The success toast shows only when the status is 1000.
				if (response.status == 1000) {
					CommonUtils.showToast("转发成功");
				}
			}

			@Override public void onFail(@NonNull NetResponse response) {
				if (response != null && response.desc != null) {
					CommonUtils.showToast(response.desc);
				}
			}

			@Override public void onError(VolleyError error) {
				CommonUtils.showResToast(R.string.net_error);
			}
		};
		BrokeNewsApi.repost(activity, rePostBean,callback);
	}

	/**
	 * Called by the adapter after each toggle; INVISIBLE keeps the button's space so the layout
	 * does not shift.
	 */
	@Override public void onSelectionChanged(List<BrokeNewsRepostGroupBean> selectedList) {
		if (selectedList == null || selectedList.isEmpty()) {
			sendView.setVisibility(View.INVISIBLE);
		} else {
			sendView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Renders one group tile and forwards taps on it to the owning adapter, which keeps the
	 * selection.
	 */
	public static class ShareTipsOffHolder extends ABaseViewHolder<BrokeNewsRepostGroupBean, ShareTipsOffAdapter> {
		private ETNetworkImageView portraitView;
		private TextView           nameView;
		private ImageView          switchIcon;
		private RelativeLayout     shareTargetLayout;

		public ShareTipsOffHolder(Context context, View itemView, ShareTipsOffAdapter owner) {
			super(context, itemView, owner);
		}

		@Override protected void initViews() {
			shareTargetLayout = (RelativeLayout) findView(R.id.rl_share_target);
			portraitView = (ETNetworkImageView) findView(R.id.iv_user_portrait);
			nameView = (TextView) findView(R.id.tv_user_name);
			switchIcon = (ImageView) findView(R.id.iv_switch_icon);
			// Each tile is a fifth of the screen width, e.g. 1080px gives 216px tiles, so five fit
			// across.
			int width = AppConstants.screenWidth/5;
			LinearLayout.LayoutParams op = new LinearLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
			shareTargetLayout.setLayoutParams(op);
		}

		@Override protected void renderItem(final BrokeNewsRepostGroupBean item, final int position) {
			if (item == null) {
				return;
			}
			// The check icon reflects membership in the adapter's selected list, compared with
			// equals.
			switchIcon.setVisibility(owner.isSelected(item) ? View.VISIBLE : View.GONE);
			nameView.setText(item.team.name);
			portraitView.setDisplayMode(ETImageView.DISPLAYMODE.NORMAL);
			portraitView.loadImage(item.team.avatar, R.drawable.person_default_team);
			// A new listener is bound on each render, capturing the current item and position.
			shareTargetLayout.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (owner == null) {
						return;
					}
					owner.toggleSelect(item, position);
				}
			});
		}
	}

	/**
	 * Holds the group list and the selected subset, creates tile holders and reports selection
	 * changes to one ShareSelectionListener.
	 */
	public static class ShareTipsOffAdapter extends RecyclerView.Adapter {
		private List<BrokeNewsRepostGroupBean> dataList;
		private Context                        context;
		private List<BrokeNewsRepostGroupBean> selectedList;
		private ShareSelectionListener listener;

		@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((ABaseViewHolder) holder, position);
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		public ShareTipsOffAdapter(Context context, List<BrokeNewsRepostGroupBean> dataList) {
			this.context = context;
			// A null list becomes an empty one, so getItemCount and binding work before setData is
			// called.
			this.dataList = dataList == null ? new ArrayList<BrokeNewsRepostGroupBean>() : dataList;
			selectedList = new ArrayList<>();
		}

		public void setData(List<BrokeNewsRepostGroupBean> dataList) {
			this.dataList = dataList;
			// Every incoming group is added to the selection, so all groups start selected.
			selectedList.addAll(dataList);
			notifyDataSetChanged();
		}

		public void clearSelection() {
			if (selectedList != null) {
				selectedList.clear();
			}
			notifyDataSetChanged();
		}

		/**
		 * 刷新数据
		 */
		public void updateData(List<BrokeNewsRepostGroupBean> groupList) {
			// Unlike setData, this replaces the list contents in place after dropping duplicates
			// and leaves the selection untouched.
			if (groupList == null) {
				return;
			}
			groupList = dedupe(groupList);
			dataList.clear();
			dataList.addAll(groupList);
			notifyDataSetChanged();
		}
		/**
		 * 去重
		 */
		private List<BrokeNewsRepostGroupBean> dedupe(List<BrokeNewsRepostGroupBean> groupList) {
			List<BrokeNewsRepostGroupBean> list = new ArrayList<>();
			if (groupList == null) {
				return list;
			}
			Set<BrokeNewsRepostGroupBean> set = new HashSet<>();
			for (BrokeNewsRepostGroupBean bean : groupList) {
				if (set.add(bean)) {
					list.add(bean);
				}
			}
			return list;
		}

		public ABaseViewHolder createHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View itemView = inflater.inflate(R.layout.item_layout_rv_share_recent_contact, parent, false);
			// The holder gets the adapter's context but the inflater uses the parent's.
			return new ShareTipsOffHolder(context, itemView, this);
		}

		public void bindHolder(ABaseViewHolder holder, int position) {
			holder.bindItem(dataList.get(position), position);
		}

		@Override public int getItemCount() {
			return dataList == null ? 0 : dataList.size();
		}

		public boolean isSelected(BrokeNewsRepostGroupBean bean) {
			return selectedList != null && selectedList.contains(bean);
		}

		public List<BrokeNewsRepostGroupBean> getSelected() {
			// Returns the live list, so later toggles change what a caller already holds.
			return selectedList == null ? new ArrayList<BrokeNewsRepostGroupBean>() : selectedList;
		}

		/**
		 * 切换选中状态
		 */
		public void toggleSelect(BrokeNewsRepostGroupBean item, int position) {
			if (selectedList == null) {
				selectedList = new ArrayList<>();
			}

			// Equality decides membership, so equal beans count as one selection and toggle each
			// other.
			if (!selectedList.contains(item)) {
				selectedList.add(item);
			} else {
				selectedList.remove(item);
			}
			if (listener != null) {
				// The listener is told before the row is redrawn, with the live selected list.
				listener.onSelectionChanged(selectedList);
			}
			notifyItemChanged(position);
		}

		public void setListener(ShareSelectionListener listener) {
			this.listener = listener;
		}

		public ShareSelectionListener getListener() {
			return listener;
		}
	}
}
