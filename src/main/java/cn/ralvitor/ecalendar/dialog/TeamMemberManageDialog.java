/*
 * Bottom sheet of actions a manager can take on one group member: toggle the admin role, mute or
 * unmute, kick, open an invite page, or start a private chat. setupMember stores the member, group
 * id, type, scope and listener. From the group type, the scope and the member's flags it decides
 * which rows are visible, reports view events and shows the dialog. It must run before any click,
 * because onClick reads those fields. Each click reports an event, then sends a request through
 * GroupApi or opens another screen, and dismisses; request results reach the caller through
 * MemberActionListener with the stored list position.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamMemberManageDialog extends BaseDialog implements View.OnClickListener {

	private LinearLayout contentView;
	private TextView adminAddText;
	private TextView cancelText;
	private TextView muteText;
	private RelativeLayout muteLayout;
	private RelativeLayout adminAddLayout;
	private RelativeLayout inviteFriendsLayout;
	private RelativeLayout kickLayout;
	private RelativeLayout p2pChatLayout;
	private Activity ownerActivity;
	private MemberActionListener listener;
	private GroupMember member;
	private String groupId;
	private String groupType,groupCategory, groupScope;
	/**
	 * Index of the member in the caller's list, passed back unchanged in every listener callback
	 * so the caller can update that row.
	 */
	private int position;
	/**
	 * Whether the member already holds the admin role; chooses between the remove and set labels
	 * and between the remove and add requests.
	 */
	private boolean isAdmin;

	public LinearLayout getContentView() {
		return contentView;
	}

	/**
	 * Inflates the layout once and wires every action row and the cancel text to this listener.
	 * The window is pinned to the bottom at full screen width with an animation style, and outside
	 * touches do not close it.
	 */
	public TeamMemberManageDialog(@NonNull Activity context) {
		super(context, R.style.no_background_dialog);
		this.ownerActivity = context;
		contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_team_member_manage, null);
		adminAddText = contentView.findViewById(R.id.tv_admin_add);
		cancelText = contentView.findViewById(R.id.tv_cancel);
		muteText = contentView.findViewById(R.id.tv_mute);
		muteLayout = contentView.findViewById(R.id.rl_mute);
		adminAddLayout = contentView.findViewById(R.id.rl_admin_add);
		inviteFriendsLayout = contentView.findViewById(R.id.rl_invoke_friends);
		kickLayout = contentView.findViewById(R.id.rl_kick);
		p2pChatLayout = contentView.findViewById(R.id.rl_p2p_chat);
		setCanceledOnTouchOutside(false);
		setContentView(contentView);
		adminAddLayout.setOnClickListener(this);
		kickLayout.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		muteLayout.setOnClickListener(this);
		inviteFriendsLayout.setOnClickListener(this);
		p2pChatLayout.setOnClickListener(this);

		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();// 获取对话框当前的参数值
		p.gravity = Gravity.BOTTOM;
		p.width = AppConstants.screenWidth;
		dialogWindow.setAttributes(p);
	}

	/**
	 * Callbacks fire only when the server accepts a request, and each carries the position given
	 * to setupMember; onMuteChanged also carries the toggled mute value.
	 */
	public interface MemberActionListener{
		void onMuteChanged(int muteState, int position);
		void onAdminAdded(int position);
		void onAdminRemoved(int position);
		void onMemberRemoved(int position);
	}

	/**
	 * The admin flag gates the admin row and, in POI groups, the kick row, while isAdmin picks the
	 * admin label. Call this instead of show(): it configures every row and then shows the dialog.
	 */
	public void setupMember(boolean admin, boolean isAdmin, String groupType, String groupScope, boolean canSetAdmin, String groupId,
							GroupMember member, int position, MemberActionListener listener) {
		this.listener = listener;
		this.position = position;
		this.isAdmin = isAdmin;
		this.member = member;
		this.groupId = groupId;
		this.groupType = groupType;
		this.groupScope = groupScope;
		// Category defaults to normal and is replaced by square for GIS groups or by team for POI
		// groups; a type matching neither keeps normal.
		groupCategory = "normal";
		if (GroupInfo.isGisGroup(this.groupType)){
			groupCategory = "square";
		} else if (GroupInfo.isPoiGroup(this.groupType)){
			groupCategory = "team";
		}

		// Volunteers never get the admin row. For other members it offers removal when they are
		// already admin, offers setting only when canSetAdmin is true, and is otherwise hidden.
		if (admin && !member.isVolunteer()) {
			if (isAdmin) {
				adminAddLayout.setVisibility(View.VISIBLE);
				adminAddText.setText("移除管理员");
			} else if (canSetAdmin){
				adminAddLayout.setVisibility(View.VISIBLE);
				adminAddText.setText("设置为管理员");
			} else {
				adminAddLayout.setVisibility(View.GONE);
			}
		} else {
			adminAddLayout.setVisibility(View.GONE);
		}
		// The label follows the current mute state, and a view event is reported with the group's
		// chat type code; if the put throws, the report still runs without chat_type.
		if (canMute() && !member.isVolunteer()) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("chat_type", CommonUtils.getGroupTypeCode(this.groupType, groupScope, -1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (member.isMute()) {
				muteText.setText("解除禁言");
				EventReporter.report("view", -52063L, 35, 0, "", jo.toString());
			} else {
				muteText.setText("禁言");
				EventReporter.report("view", -52062L, 35, 0,  "", jo.toString());
			}
			muteLayout.setVisibility(View.VISIBLE);
		} else {
			muteLayout.setVisibility(View.GONE);
		}
		// In POI groups the kick row also needs the admin flag and the member's can_kick, while
		// family and communicate groups show it with neither check; the view event is reported
		// only when the row becomes visible.
		if (canKick()) {
			if (GroupInfo.isPoiGroup(this.groupType)) {
				kickLayout.setVisibility(admin && member.can_kick ? View.VISIBLE : View.GONE);
				if (admin && member.can_kick) {
					try {
						JSONObject jo = new JSONObject();
						jo.put("chat_type", CommonUtils.getGroupTypeCode(this.groupType, groupScope, -1));
						EventReporter.report("view", -52061L, 35, 0,  "", jo.toString());
					}catch (JSONException e){
						e.printStackTrace();
					}
				}
			} else {
				kickLayout.setVisibility(View.VISIBLE);
				try{
					JSONObject jo = new JSONObject();
					jo.put("chat_type", CommonUtils.getGroupTypeCode(this.groupType, groupScope, -1));
					EventReporter.report("view", -52061L, 35, 0,  "", jo.toString());
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		} else {
			kickLayout.setVisibility(View.GONE);
		}

		if (GroupInfo.isPoiGroup(this.groupType)) {
			inviteFriendsLayout.setVisibility(View.VISIBLE);
			EventReporter.report("view", -70014L,  35, 0,"", "");
		} else {
			inviteFriendsLayout.setVisibility(View.GONE);
		}

		// Private chat is offered only in communicate groups whose scope is exactly VOLUNTEER.
		if (GroupInfo.isCommunicateGroup(this.groupType) && "VOLUNTEER".equals(groupScope)) {
			p2pChatLayout.setVisibility(View.VISIBLE);
		} else {
			p2pChatLayout.setVisibility(View.GONE);
		}
		show();
	}

	/**
	 * && binds tighter than ||, so this means POI or GIS, or communicate only with a local scope;
	 * for example, a communicate group with a non-local scope hides the mute row.
	 */
	private boolean canMute() {
		return GroupInfo.isPoiGroup(groupType) || GroupInfo.isGisGroup(groupType)
				|| GroupInfo.isCommunicateGroup(groupType) && GroupInfo.isLocalGroup(groupScope);
	}

	private boolean canKick() {
		return GroupInfo.isPoiGroup(groupType) || GroupInfo.isFamilyGroup(groupType) || GroupInfo.isCommunicateGroup(groupType);
	}

	/**
	 * Guard run before each request or chat action; when it trips, onClick returns before dismiss,
	 * so the sheet stays open.
	 */
	private boolean hasMissingData() {
		return listener == null || ownerActivity == null || member == null || TextUtils.isEmpty(groupId);
	}

	/**
	 * POI, family and communicate groups share one endpoint pair and GIS groups use another; the
	 * add flag picks add_manager or remove_manager.
	 */
	private String getAdminApiUrl(String groupType, boolean add) {
		String url = "";
		if (GroupInfo.isPoiGroup(groupType) || GroupInfo.isFamilyGroup(groupType) || GroupInfo.isCommunicateGroup(groupType)) {
			url = add ? "https://task.example/api/coin/auth/group/management/add_manager"
					: "https://task.example/api/coin/auth/group/management/remove_manager";
		} else if (GroupInfo.isGisGroup(groupType)) {
			url = add ? "https://task.example/api/coin/auth/gis/group/management/add_manager"
					: "https://task.example/api/coin/auth/gis/group/management/remove_manager";
		}
		return url;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_admin_add:
				if (hasMissingData()) {
					return;
				}
				try {
					JSONObject jo = new JSONObject();
					// The click event records whether this tap removes or sets the role, read
					// before any request is made.
					jo.put("state", isAdmin ? "remove" : "set");
					EventReporter.report("click", -52064L, 35, 0, "", jo.toString());
				}catch (JSONException e){
					e.printStackTrace();
				}
				// Add and remove go through different GroupApi methods. Both treat status 1000 as
				// success and otherwise toast the server's desc. Their callbacks arrive after
				// dismiss and still read position and listener from this dialog.
				if (!isAdmin) {
					GroupApi.postMemberAction(ownerActivity, getAdminApiUrl(groupType, true), groupId, "" + member.member_uid,
							new NetCallback<NetResponse>() {
						@Override
						public void onSuccess(NetResponse result) {
							super.onSuccess(result);
							if(result.status == 1000){
								listener.onAdminAdded(position);
							}else{
								CommonUtils.showToastCompat(ownerActivity,result.desc);
							}
						}

						@Override
						public void onError(VolleyError error) {
						}
					});
				} else {
					GroupApi.postMemberActionWithCallback(ownerActivity, getAdminApiUrl(groupType, false), groupId, "" + member.member_uid,
							new NetCallback<NetResponse>() {
						@Override
						public void onSuccess(NetResponse result) {
							super.onSuccess(result);
							if(result.status == 1000){
								listener.onAdminRemoved(position);
							}else{
								CommonUtils.showToastCompat(ownerActivity, result.desc);
							}
						}

						@Override
						public void onError(VolleyError error) {

						}
					});
				}
				break;
			// No missing-data check runs here, so the invite page opens even without a group id;
			// when an id exists it fills the group_id query parameter.
			case R.id.rl_invoke_friends:
				EventReporter.report("click", -70014L,  35, 0, "", "");
				String webViewUrl;
				if (!TextUtils.isEmpty(groupId)) {
					webViewUrl = String.format("https://h5.example/groupRecall.html?is_full_screen=1&group_id=%1$s", groupId);
				} else {
					webViewUrl = String.format("https://h5.example/groupRecall.html?is_full_screen=1&group_id=%1$s", "");
				}
				WebViewActivity.openWebView(ownerActivity, webViewUrl);
				break;
			// The click event is reported before the missing-data check, so it is recorded even
			// when no request is sent.
			case R.id.rl_kick:
				try{
					JSONObject jo = new JSONObject();
					jo.put("chat_type", CommonUtils.getGroupTypeCode(groupType, groupScope, -1));
					EventReporter.report("click", -52061L, 35, 0,  "", jo.toString());
				}catch (JSONException e){
					e.printStackTrace();
				}
				if (hasMissingData()) {
					return;
				}
				GroupApi.kickGroupMember(ownerActivity, groupId, "" + member.member_uid, new NetCallback<NetResponse>() {
					@Override
					public void onSuccess(NetResponse result) {
						super.onSuccess(result);
						// On success the toast wording depends on the group type: GIS groups say a
						// team member was removed, other groups say a group member was removed.
						if(result.status == 1000){
							if (GroupInfo.isGisGroup(groupType)) {
								CommonUtils.showToast("已成功移除队员");
							} else {
								CommonUtils.showToast("已成功移除群员");
							}
							if (listener != null) {
								listener.onMemberRemoved(position);
							}
						}else{
							CommonUtils.showToastCompat(ownerActivity,result.desc);
						}
					}

					@Override
					public void onError(VolleyError error) {
						// Network failures show the generic net_error string instead of a server
						// message.
						CommonUtils.showResToastCompat(ownerActivity, R.string.net_error);
					}
				});
				break;
			case R.id.rl_mute:
				// The event id follows member.isMute(), so it marks whether this tap unmutes or
				// mutes.
				try{
					JSONObject jo = new JSONObject();
					jo.put("chat_type", CommonUtils.getGroupTypeCode(groupType, groupScope, -1));
					EventReporter.report("click", member.isMute() ? -52063L : -52062L,
							35, 0,  "", jo.toString());
				}catch (Exception e){
					e.printStackTrace();
				}
				if (hasMissingData()) {
					return;
				}
				// 切换禁言状态（0 与 1 互换）
				GroupApi.muteGroupMember(ownerActivity, groupId, "" + member.member_uid, member.mute ^ 1, groupType,
						new ContextCallback<NetResponse>(ownerActivity) {
							@Override
							public void onSuccess(@NonNull NetResponse cachedData) {
								// member.mute is not changed in this dialog, so mute ^ 1 here
								// equals the value that was sent; for example, mute 0 sends 1 and
								// the listener receives 1.
								if (listener != null) {
									// The listener is told about the new state on success; a
									// failure only toasts the server's message.
									listener.onMuteChanged(member.mute ^ 1, position);
								}
							}

							@Override
							public void onFail(@NonNull NetResponse result) {
								CommonUtils.showToastCompat(ownerActivity, result.desc);
							}

							@Override
							public void onError(VolleyError error) {
								CommonUtils.showResToastCompat(ownerActivity, R.string.net_error);
							}
						});
				break;
			case R.id.rl_p2p_chat:
				if (hasMissingData()) {
					return;
				}
				// The chat screen is opened with a FriendsRelationRespBean filled from the
				// member's chat account id, their uid as a string, and their name.
				FriendsRelationRespBean friendBean = new FriendsRelationRespBean();
				friendBean.data.friend_id = member.nim_account_id;
				friendBean.data.friend_uid = "" + member.member_uid;
				friendBean.data.friend_name = member.member_name;
				SingleChatActivity.openChatActivity(ownerActivity, friendBean);
				break;
			default:break;
		}
		// Every case reaches this except the early returns for missing data, so the sheet closes
		// as soon as any action starts; request callbacks run later.
		dismiss();
	}

	/**
	 * Only delegates to the base dialog, so touch handling is unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
