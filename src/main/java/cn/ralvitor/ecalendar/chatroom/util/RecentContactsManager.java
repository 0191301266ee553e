/*
 * Builds the chat screen's recent-contacts list by paging through a server friends endpoint (a
 * logged-in or a visitor one), then merging those entries with the IM SDK's own recent sessions
 * and sorting the result. A single shared instance holds the list built so far, the last network
 * request, the caller's callback and a loading flag. Control runs fetchPage (recursing page by
 * page), then queryNimContacts, then mergeContacts, which hands both lists to mergeAndSort; that
 * method does the matching on a pool task and reports back through callbacks. loadLocalContacts
 * starts from the stored list and goes to the network only when it is empty. cancelRequests sets a
 * static flag that stops further paging unless a forced load is running.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean.RecentContactsBean;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Callers get the shared instance through getInstance; the constructor is private, so every caller
 * shares the same list, flag and callback.
 */
public class RecentContactsManager {
	/**
	 * Sent as the "size" parameter of every page request, and signed along with the other
	 * parameters.
	 */
	private static final int PAGE_SIZE = 30;
	private static final int MAX_CONTACTS = 100;
	/**
	 * Only the most recently issued page request is kept, so cancelRequests can cancel at most
	 * that one.
	 */
	private Request request;
	/**
	 * Replaced by each loadContacts call; every later result or error from a running load goes to
	 * whichever callback was stored last.
	 */
	private ContactsCallback callback;
	/**
	 * Pages are appended here, then the field is replaced by the merged list; getContacts exposes
	 * it directly.
	 */
	private List<RecentContactsBean> contacts;
	private static RecentContactsManager instance;
	public static final int ERROR_NO_DATA = -1;
	public static final int ERROR_EXCEPTION = -2;
	/**
	 * Static and public, so a cancel stays set until the next loadContacts call resets it.
	 */
	public static boolean cancelled;
	/**
	 * Stops loadContacts and loadLocalContacts from starting a second paging run while one is in
	 * flight.
	 */
	private boolean loading = false;
	/**
	 * Created by the constructor, or lazily by persistContacts when that static method runs before
	 * getInstance.
	 */
	private static ImMessageUtil imMessageUtil;
	/**
	 * Holds the most recently submitted merge task.
	 */
	private static Runnable pendingTask;

	/**
	 * 单例模式
	 */
	public static RecentContactsManager getInstance() {
		if (instance == null) {
			synchronized (RecentContactsManager.class) {
				if (instance == null) {
					instance = new RecentContactsManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 私有构造
	 */
	private RecentContactsManager() {
		// Assigns the static helper, so the helper used by persistContacts is replaced when the
		// instance is built.
		imMessageUtil = new ImMessageUtil();
		contacts = new ArrayList<>();
	}

	/**
	 * 先从本地拿列表
	 */
	public void loadLocalContacts() {
		// The stored list comes back through a callback; the network is consulted only from inside
		// it.
		imMessageUtil.loadRecentContacts(new ImMessageUtil.RecentContactsCallback() {
			@Override
			public void onLoaded(ArrayList<RecentContactsBean> recentContacts) {
				// A null result becomes an empty list, so the size and isEmpty calls below cannot
				// fail on it.
				contacts = recentContacts == null ? new ArrayList<RecentContactsBean>() : recentContacts;
				if (contacts == null || contacts.isEmpty()) {
					MLog.e("网络拉取最近联系人列表...");
					if (!loading) {
						MLog.e("check from Server start：" + contacts.size());
						// Page 1 is fetched with forceLoad true, so paging ignores a pending
						// cancel and the merged result is saved back to local storage (singleMode
						// in mergeContacts).
						fetchPage(true, 1, true);
					}
				} else {
					MLog.e("已有最近联系人列表缓存。。。");
				}
			}
		});
	}

	/**
	 * 按页爬取，联系人列表，成员填充
	 */
	public void loadContacts(boolean refresh, ContactsCallback callback) {
		// A cancel left over from an earlier screen must not stop this new load, so the flag is
		// cleared first.
		cancelled = false;
		this.callback = callback;
		// If a load is already running, this call only swaps in the new callback, and the running
		// load reports to it.
		if (loading == false) {
			// 拉新的数据再走
			if (contacts == null || !contacts.isEmpty()) {
				contacts = new ArrayList<>();
			}
			// Pages requested here use forceLoad false, so a cancel stops paging and the merged
			// result is not saved locally.
			fetchPage(refresh, 1, false);
		}
	}

	private void fetchPage(boolean fromServer, final int page, final boolean forceLoad) {
		// Checked before any request is built; a forced load passes even when cancelled is set.
		if (cancelled && !forceLoad) {
			loading = false;
			return;
		}

		// Shared parameters plus page and size are signed together, and the signature is added
		// after signing, so it is not part of the signed map.
		final HashMap<String, String> params = new HashMap<>();
		CommonParams.appendTo(ApplicationManager.appContext, params);
		params.put("page", page + "");
		params.put("size", PAGE_SIZE + "");
		final String app_ign = CommonUtils.signParamsMap(params);
		params.put("app_sign", app_ign);

		// When the user is logged in but fromServer is false, no request is made and no callback
		// fires from this method.
		if (LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
			if (fromServer) {
				request = NetRequestHelper.getObject(null, ApplicationManager.appContext, "https://task.example/api/coin/auth/friends/v2", params, RecentContactsResultBean.class,
						new NetRequestHelper.NetCallback<RecentContactsResultBean>() {
							@Override
							public void onSuccess(RecentContactsResultBean response) {
								// Only status 1000 counts as success; any other status goes to
								// onError with the server's desc text.
								if (response.status == 1000) {
									// On the first page, an empty server list ends the load with
									// ERROR_NO_DATA; a non-empty one clears what was accumulated
									// before appending.
									if (page == 1) {
										if (response.data.content == null || response.data.content.isEmpty()) {
											if (callback != null) {
												callback.onError(ERROR_NO_DATA, "服务端暂无数据", contacts);
											}
											loading = false;
											return;
										} else {
											contacts.clear();
										}
										{
											// 服务端返回的机器人，添加到属性中
											AppPreferences.getInstance(ApplicationManager.appContext).setShowRobot(response.data.show_secretary);
										}
									}
									// Later pages append after earlier ones, so after three pages
									// of 30 the list holds up to 90 server entries before the
									// merge.
									contacts.addAll(response.data.content);
									// The next page is requested from inside this callback, so
									// pages arrive strictly one after another, and loading stays
									// true meanwhile.
									if (response.data.has_next) {
										if (!cancelled || forceLoad) {
											loading = true;
											fetchPage(fromServer, page + 1, forceLoad);
										} else {
											loading = false;
										}
									} else {
										// The last page hands over to the SDK query, which merges
										// local IM sessions into the server list.
										queryNimContacts(forceLoad);
									}
								} else {
									if (callback != null) {
										callback.onError(response.status, response.desc, contacts);
									}
									loading = false;
								}
							}

							@Override
							public void onError(VolleyError error) {
								MLog.e("加载最近联系人列表失败...");
								// A network failure after some pages have arrived still goes on to
								// the merge with the partial list; only a failure with nothing
								// loaded reports an error.
								if (contacts.isEmpty()) {
									if (callback != null) {
										callback.onError(ERROR_NO_DATA, error.getMessage(), contacts);
									}
									loading = false;
								} else {
									queryNimContacts(forceLoad);
								}
							}
						});
			}
		} else {
			// Used for visitors (not logged in); the request is sent whatever fromServer says.
			request = NetRequestHelper.getObject(null, ApplicationManager.appContext, "https://task.example/api/coin/common/visitor/friend", params, RecentContactsResultBean.class,
					new NetRequestHelper.NetCallback<RecentContactsResultBean>() {
						@Override
						public void onSuccess(RecentContactsResultBean response) {
							if (response.status == 1000) {
								if (page == 1) {
									// Unlike the logged-in path, an empty first page reports
									// ERROR_NO_DATA and then carries on with an empty list, so the
									// merge still runs and onLoaded may follow the error.
									if (response.data.content == null || response.data.content.isEmpty()) {
										if (callback != null) {
											callback.onError(ERROR_NO_DATA, "服务端暂无数据", contacts);
										}
										loading = false;
										response.data.content = new ArrayList<>();
									}
									// 拉新的数据再走
									contacts.clear();
								}
								contacts.addAll(response.data.content);
								if (response.data.has_next) {
									// Here forceLoad does not override a cancel; a cancelled
									// visitor load always stops paging.
									if (!cancelled) {
										loading = true;
										fetchPage(fromServer, page + 1, forceLoad);
									} else {
										loading = false;
									}
								} else {
									queryNimContacts(forceLoad);
								}
							} else {
								// loading is reset only when a callback is present; without one
								// the flag stays true after a failed status.
								if (callback != null) {
									loading = false;
									callback.onError(response.status, response.desc, contacts);
								}
							}
						}

						@Override
						public void onError(VolleyError error) {
							MLog.e("加载最近联系人列表失败...");
							if (contacts.isEmpty()) {
								if (callback != null) {
									callback.onError(ERROR_NO_DATA, error.getMessage(), contacts);
								}
								loading = false;
							} else {
								queryNimContacts(forceLoad);
							}
						}
					});
		}
	}

	/**
	 * 将服务器没返回的单聊和群聊，构造列表
	 */
	private void queryNimContacts(final boolean singleMode) {
		// The SDK query is asynchronous; its result is delivered to onResult below.
		NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
			public void onResult(int code, List<RecentContact> result, Throwable exception) {
				try {
					MLog.i("云信联系人列表：" + JsonUtils.getGson().toJson(result));
					if (code == ResponseCode.RES_SUCCESS) {
						List<RecentContact> recents;
						// A null or empty SDK result still leads to a merge, so the server list is
						// delivered even when there are no IM sessions.
						if (result == null || result.isEmpty()) {
							recents = new ArrayList<>();
						} else {
							recents = result;
						}
						// Copied into an ArrayList because mergeContacts takes that type.
						ArrayList<RecentContact> arrayList = new ArrayList<>();
						for (RecentContact ne : recents) {
							arrayList.add(ne);
						}
						mergeContacts(arrayList, singleMode);
						// Cleared as soon as the merge task is submitted, not when it finishes, so
						// a new load can start before the previous merge has reported.
						loading = false;
					} else {
						if (callback != null) {
							callback.onError(code, exception.getMessage(), contacts);
						}
						loading = false;
					}
				} catch (final Exception ne) {
					if (callback != null) {
						callback.onError(ERROR_EXCEPTION, ne.getMessage(), contacts);
					}
					loading = false;
				}
			}
		});
	}

	/**
	 * 合并列表，服务器的和云信的
	 */
	private void mergeContacts(ArrayList<RecentContact> result, final boolean singleMode) {
		// The merged list arrives in onRecentContactsLoaded, which mergeAndSort calls from inside
		// the task it submits, not on this method's thread.
		mergeAndSort(contacts, result, true, new RecentContactsCallback() {
			@Override
			public void onRecentContactsLoaded(List<RecentContactsBean> recentContacts) {
				// The field now points to the sorted merged list, a new list rather than the one
				// pages were added to.
				contacts = recentContacts;
				// Only forced loads (those from loadLocalContacts) write the merged list back to
				// local storage; a save failure is printed and the callback still fires.
				if (singleMode) {
					try {
						imMessageUtil.saveRecentContacts(contacts);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (callback != null) {
					callback.onLoaded(recentContacts);
				}
            }
        });
	}

	/**
	 * 取消所有请求
	 */
	public void cancelRequests() {
		// The static flag makes fetchPage stop before the next page; only the last stored request
		// is cancelled, and the list is reset to empty.
		cancelled = true;
		loading = false;
		contacts = new ArrayList<>();
		if (request != null) {
			request.cancel();
		}
	}

	/**
	 * 本地和新的 排序和合并
	 */
	public static synchronized void mergeAndSort(final List<RecentContactsBean> localContacts, final List<RecentContact> recents, final boolean persist,
			final RecentContactsCallback callback) {
		// 用一个异步任务结果
		pendingTask = new Runnable() {
			// synchronized covers only building and submitting this task; the matching itself runs
			// later on the fixed pool and reads both input lists at that point.
			@Override
			public void run() {
				// 插入的和修改的
				final List<RecentContactsBean> added = new ArrayList<>();
				// allList starts as a copy of the local entries; a matched entry is removed from
				// it and re-added as an updated copy via changed, while unmatched SDK sessions
				// become new entries via added.
				final List<RecentContactsBean> changed = new ArrayList<>();
				final List<RecentContactsBean> allList = new ArrayList<>();
				allList.addAll(localContacts);
				// 先更新和插入
				for (int i = 0; i < recents.size(); i++) {
					RecentContact recent = recents.get(i);
					// A P2P session matches by nim_account_id and a Team session by im_group_id;
					// the first match wins, so for local ids [a, b] and a session for b,
					// foundIndex is 1.
					int foundIndex = -1;
					for (int j = 0; j < allList.size(); j++) {
						RecentContactsBean contactsBean = allList.get(j);
						if ((contactsBean != null && recent != null)) {
							if (recent.getSessionType() == SessionTypeEnum.P2P && !TextUtils.isEmpty(contactsBean.nim_account_id) && TextUtils.equals(recent.getContactId(), contactsBean.nim_account_id)) {
								// 单聊
								foundIndex = j;
								break;
							}
							if (recent.getSessionType() == SessionTypeEnum.Team && !TextUtils.isEmpty(contactsBean.im_group_id) && TextUtils.equals(recent.getContactId(), contactsBean.im_group_id)) {
								// 群聊
								foundIndex = j;
								break;
							}
						}
					}
					// Sessions that are neither P2P nor Team are skipped and create no entry.
					if (recent != null && recent.getSessionType() == SessionTypeEnum.P2P) {
						RecentContactsBean recentContactsBean;
						RecentContactsBean recentContactsBeanLocal;
						if (foundIndex != -1) {
							// 使用匹配到的
							recentContactsBean = allList.remove(foundIndex);
							// The copy constructor is used so the bean in the caller's local list
							// is not changed.
							RecentContactsBean placeholder = new RecentContactsBean(recentContactsBean);
							placeholder.last_message_time = recent.getTime();
							placeholder.nim_unread_count = recent.getUnreadCount();
							String content = ImMessageUtil.getRecentContactText(recent);
							if (!TextUtils.isEmpty(content)) {
								placeholder.last_message_content = content;
							}
							placeholder.friends_type = ImMessageUtil.isSecretary(placeholder.nim_account_id)?"SECRETARY":"FRIENDS";
							// 拉取扩展的数据,头像昵称
							if (!TextUtils.equals(UserPrefs.getInstance(ApplicationManager.getInstance()).getNimId(), recent.getFromAccount())) {
								if (TextUtils.isEmpty(placeholder.uid) || TextUtils.equals("0", placeholder.uid)) {
									try {
                                        List<String> elements = new ArrayList<>();
										elements.add(recent.getRecentMessageId());
										// A blocking SDK lookup of the latest message by its uuid;
										// this is why the merge runs as a pool task.
										List<IMMessage> imMessageList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(elements);
										if (imMessageList != null && imMessageList.size() > 0) {
											Map<String, Object> extension = imMessageList.get(0).getRemoteExtension();
											if (extension != null) {
												HashMap<String, Object> info = (HashMap) extension.get("info");
												MLog.e(placeholder.name + " 扩展消息内容：" + JsonUtils.getGson().toJson(info));
												// 消息扩展字段比服务端的接口的字段，优先级要高
												if (!TextUtils.isEmpty(info.get("avatar").toString()))
													placeholder.avatar = info.get("avatar").toString();
												if (!TextUtils.isEmpty(info.get("nickName").toString()))
													placeholder.name = info.get("nickName").toString();
												if (!TextUtils.isEmpty(info.get("nickName").toString()))
													placeholder.uid = info.get("uid").toString();
												// Unlike avatar and name, the label text and colour
												// from the extension only fill empty fields, so
												// server values keep priority.
												if ((info.get("sessionLabelText") != null && !TextUtils.isEmpty(info.get("sessionLabelText").toString()))
													&& (TextUtils.isEmpty(placeholder.session_label_text))) {
													placeholder.session_label_text = (String) info.get("sessionLabelText");
												}
												if ((info.get("sessionLabelColor") != null && !TextUtils.isEmpty(info.get("sessionLabelColor").toString()))
													&& (TextUtils.isEmpty(placeholder.session_label_color))) {
													placeholder.session_label_color = (String) info.get("sessionLabelColor");
												}
											}
										}
									} catch (Exception e) {
										// Any failure while reading the extension (missing "info"
										// or a bad cast) leaves fields already set and turns null
										// avatar, uid or name into empty strings.
										if (placeholder.avatar == null) {
											placeholder.avatar = "";
										}
										if (placeholder.uid == null) {
											placeholder.uid = "";
										}
										if (placeholder.name == null) {
											placeholder.name = "";
										}
									}
								}
							}
							changed.add(placeholder);
						} else {
							// 插入本地的联系人
							if (!TextUtils.equals(UserPrefs.getInstance(ApplicationManager.getInstance()).getNimId(), recent.getFromAccount())) {
								recentContactsBeanLocal = new RecentContactsBean();
								recentContactsBeanLocal.last_message_content = ImMessageUtil.getRecentContactText(recent);
                                recentContactsBeanLocal.last_message_time = recent.getTime();
								recentContactsBeanLocal.nim_account_id = recent.getContactId();
								recentContactsBeanLocal.nim_unread_count = recent.getUnreadCount();
								// Set to -1 on entries built only from an SDK session, with no
								// server data behind them.
								recentContactsBeanLocal.localVolunteerField = -1;
								recentContactsBeanLocal.friends_type = ImMessageUtil.isSecretary(recentContactsBeanLocal.nim_account_id)?"SECRETARY":"FRIENDS";
								// 构造本地联系人字段
								try {
                                    // 拉取最后一条消息
                                    List<String> elements = new ArrayList<>();
									elements.add(recent.getRecentMessageId());
									List<IMMessage> imMessageList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(elements);
									if (imMessageList != null && imMessageList.size() > 0) {
										Map<String, Object> extension = imMessageList.get(0).getRemoteExtension();
										if (extension != null) {
											HashMap<String, Object> info = (HashMap) extension.get("info");
											if (info.get("avatar") != null) {
												recentContactsBeanLocal.avatar = info.get("avatar").toString();
											}
											if (info.get("uid") != null) {
												recentContactsBeanLocal.uid = info.get("uid").toString();
											}
											if (info.get("nickName") != null) {
												recentContactsBeanLocal.name = info.get("nickName").toString();
											}
											if (info.get("sessionLabelText") != null) {
												recentContactsBeanLocal.session_label_text = (String) info.get("sessionLabelText");
											}
											if (info.get("sessionLabelColor") != null) {
												recentContactsBeanLocal.session_label_color = (String) info.get("sessionLabelColor");
											}
										}
									}
									// 使用SDK回去的名称
									recentContactsBeanLocal.name = recent.getFromNick();
								} catch (Exception e) {
									if (recentContactsBeanLocal.avatar == null) {
										recentContactsBeanLocal.avatar = "";
									}
									if (recentContactsBeanLocal.uid == null) {
										recentContactsBeanLocal.uid = "";
									}
									if (recentContactsBeanLocal.name == null) {
										recentContactsBeanLocal.name = "";
									}
								}
								added.add(recentContactsBeanLocal);
							} else {
								NIMClient.getService(MsgService.class).clearUnreadCount(recent.getContactId(), SessionTypeEnum.P2P);
							}
						}
					} else if (recent != null && recent.getSessionType() == SessionTypeEnum.Team) {
						RecentContactsBean recentContactsBeanLocal;
						RecentContactsBean recentContactsBean;
						if (foundIndex != -1) {
							// 使用匹配到的
							recentContactsBean = allList.remove(foundIndex);
							recentContactsBeanLocal = new RecentContactsBean(recentContactsBean);
							String type = "";
                            // The force-push type is kept if already stored, or set when the
                            // latest message is a force push to this user and unread messages
                            // remain.
                            if (TextUtils.equals(recentContactsBeanLocal.last_content_type, "GroupForcePush")) {
								type = "GroupForcePush";
							} else if (ImMessageUtil.isForcePushedToMe(ImMessageUtil.queryRecentMessage(recent)) && recent.getUnreadCount() > 0) {
								type = "GroupForcePush";
							}
							String content;
							// Custom messages get their text from the helper, and their attachment
							// type is used only when no force-push type was found.
							if (recent.getMsgType() == MsgTypeEnum.custom) {
								content = ImMessageUtil.getRecentContactText(recent);
								if (TextUtils.isEmpty(type)) {
									if (recent.getAttachment() != null && recent.getAttachment() instanceof CommandAttachment) {
										type = ((CommandAttachment) recent.getAttachment()).getType().toString();
									}
								}
							} else {
								content = recent.getContent();
							}
							// With empty content only the unread count changes: stored 2 and SDK 5
							// updates count and time, while stored 5 and SDK 5 changes nothing.
							if (!TextUtils.isEmpty(content)) {
								recentContactsBeanLocal.last_content_type = type;
								recentContactsBeanLocal.last_message_content = content;
								recentContactsBeanLocal.nim_unread_count = recent.getUnreadCount();
								recentContactsBeanLocal.last_message_time = recent.getTime();
								recentContactsBeanLocal.im_group_id = recent.getContactId();
								recentContactsBeanLocal.friends_type = "GROUP";
								// 拉取扩展的数据,头像昵称
								if (recentContactsBeanLocal.group_id == 0) {
									try {
										List<String> elements = new ArrayList<>();
										elements.add(recent.getRecentMessageId());
										List<IMMessage> imMessageList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(elements);
										if (imMessageList != null && imMessageList.size() > 0) {
											Map<String, Object> extension = imMessageList.get(0).getRemoteExtension();
											if (extension != null) {
												HashMap<String, Object> groupInfo = (HashMap) extension.get("groupInfo");
												if (groupInfo != null) {
													if ((groupInfo.get("groupName") != null && !TextUtils.isEmpty(groupInfo.get("groupName").toString())) && (TextUtils.isEmpty(recentContactsBeanLocal.name))) {
														recentContactsBeanLocal.name = groupInfo.get("groupName").toString();
													}
													if ((groupInfo.get("groupId") != null && !TextUtils.isEmpty(groupInfo.get("groupId").toString())) && (recentContactsBeanLocal.group_id == 0)) {
														// A groupId that is not numeric throws here; the
														// catch below keeps the fields already set.
														recentContactsBeanLocal.group_id = Long.valueOf("" + groupInfo.get("groupId"));
													}
													if ((groupInfo.get("groupAvatar") != null && !TextUtils.isEmpty(groupInfo.get("groupAvatar").toString()))) {
														recentContactsBeanLocal.avatar = (String) groupInfo.get("groupAvatar");
													}
													if (groupInfo.get("groupType") != null && !TextUtils.isEmpty(groupInfo.get("groupType").toString()) && TextUtils.isEmpty(recentContactsBeanLocal.group_type)) {
														recentContactsBeanLocal.group_type = (String) groupInfo.get("groupType");
													}
													if ((groupInfo.get("sessionLabelText") != null && !TextUtils.isEmpty(groupInfo.get("sessionLabelText").toString())) && (TextUtils.isEmpty(recentContactsBeanLocal.session_label_text))) {
														recentContactsBeanLocal.session_label_text = (String) groupInfo.get("sessionLabelText");
													}
													if ((groupInfo.get("sessionLabelColor") != null && !TextUtils.isEmpty(groupInfo.get("sessionLabelColor").toString())) && (TextUtils.isEmpty(recentContactsBeanLocal.session_label_color))) {
														recentContactsBeanLocal.session_label_color = (String) groupInfo.get("sessionLabelColor");
													}
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								if (recentContactsBeanLocal.nim_unread_count != recent.getUnreadCount()) {
									recentContactsBeanLocal.nim_unread_count = recent.getUnreadCount();
									recentContactsBeanLocal.last_message_time = recent.getTime();
								}
							}
							changed.add(recentContactsBeanLocal);
						} else {
							// 插入本地的联系人
							recentContactsBeanLocal = new RecentContactsBean();
							String type = "";
                            if (TextUtils.equals(recentContactsBeanLocal.last_content_type, "GroupForcePush")) {
								type = "GroupForcePush";
							} else if (ImMessageUtil.isForcePushedToMe(ImMessageUtil.queryRecentMessage(recent)) && recent.getUnreadCount() > 0) {
								type = "GroupForcePush";
							}
							String content;
							if (recent.getMsgType() == MsgTypeEnum.custom) {
								content = ImMessageUtil.getRecentContactText(recent);
								// For a new group entry the attachment type replaces a force-push
								// type, unlike the matched branch.
								if (recent.getAttachment() != null && recent.getAttachment() instanceof CommandAttachment) {
									type = ((CommandAttachment) recent.getAttachment()).getType().toString();
								}
							} else {
								content = recent.getContent();
							}
							recentContactsBeanLocal.last_content_type = type;
							if (TextUtils.isEmpty(content)) {
								// New group entries never show an empty preview; this fixed text
								// is used instead.
								content = "你有新的消息";
							}
							recentContactsBeanLocal.last_message_content = content;
							recentContactsBeanLocal.last_message_time = recent.getTime();
							recentContactsBeanLocal.nim_unread_count = recent.getUnreadCount();
							recentContactsBeanLocal.im_group_id = recent.getContactId();
							recentContactsBeanLocal.friends_type = "GROUP";
							// For new group entries every field present in groupInfo is taken as
							// is, with no empty-value checks.
							try {
								List<String> elements = new ArrayList<>();
								elements.add(recent.getRecentMessageId());
								List<IMMessage> imMessageList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(elements);
								if (imMessageList != null && imMessageList.size() > 0) {
									Map<String, Object> extension = imMessageList.get(0).getRemoteExtension();
									if (extension != null) {
										HashMap<String, Object> groupInfo = (HashMap) extension.get("groupInfo");
										if (groupInfo != null) {
											if ((groupInfo.get("groupName") != null)) {
												recentContactsBeanLocal.name = groupInfo.get("groupName").toString();
											} else {
												MLog.e("名称为空");
											}
											if ((groupInfo.get("groupId") != null)) {
                                                recentContactsBeanLocal.group_id = Long.valueOf("" + groupInfo.get("groupId"));
											}
											if ((groupInfo.get("groupAvatar") != null)) {
												recentContactsBeanLocal.avatar = (String) groupInfo.get("groupAvatar");
											}
											if (groupInfo.get("groupType") != null) {
												recentContactsBeanLocal.group_type = (String) groupInfo.get("groupType");
											}
											if (groupInfo.get("sessionLabelText") != null) {
												recentContactsBeanLocal.session_label_text = (String) groupInfo.get("sessionLabelText");
											}
											if (groupInfo.get("sessionLabelColor") != null) {
												recentContactsBeanLocal.session_label_color = (String) groupInfo.get("sessionLabelColor");
											}
										} else {
											MLog.e("groupInfo为空" + extension.toString());
										}
									} else {
										MLog.e("extension为空" + imMessageList.get(0).getFromNick());
									}
								} else {
									MLog.e("最后一条消息为空");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							added.add(recentContactsBeanLocal);
						}
					}
				}
				// Collections.sort is stable, so entries that compare equal keep this order:
				// unmatched local entries, then updated ones, then new ones.
				allList.addAll(changed);
				allList.addAll(added);
				Collections.sort(allList);
				if (callback != null) {
					// The callback receives the new sorted list; localContacts itself is left as
					// it was.
					callback.onRecentContactsLoaded(allList);
				}
			}
		};
		// Runs on the application's fixed pool, which keeps the blocking SDK lookups off the
		// caller's thread.
		ApplicationManager.getInstance().executeInFixedPool(pendingTask);
	}

	/**
	 * The recent contacts loaded so far (empty before the first load).
	 */
	public List<RecentContactsBean> getContacts() {
		// Never returns null, but returns the live list rather than a copy.
		return contacts == null ? new ArrayList<RecentContactsBean>() : contacts;
	}

	/**
	 * Forgets the recent contacts, in memory and in the local store (on logout).
	 */
	public void clearRecent() {
		contacts = new ArrayList<>();
		// Saving the empty list makes a later loadLocalContacts find nothing and go to the server.
		persistContacts(contacts);
	}

	/**
	 * 暂存数据
	 */
	public static void persistContacts(final List<RecentContactsBean> contactList) {
		// Lets this static method work even before getInstance has created the helper.
		if (imMessageUtil == null) {
			imMessageUtil = new ImMessageUtil();
		}
		// The list is captured by reference and saved later on the cached pool, so changes made to
		// it before the task runs are saved too.
		ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
			@Override
			public void run() {
                imMessageUtil.saveRecentContacts(contactList);
            }
        });
	}

	/**
	 * 去重
	 */
	public static synchronized List<RecentContactsBean> distinct(List<RecentContactsBean> objects) {
		// A null input gives an empty list; duplicates are judged by RecentContactsBean's equals
		// and hashCode, and the first occurrence keeps its place.
		List<RecentContactsBean> result = new ArrayList<>();
		if (objects == null) {
			return result;
		}
		Set<RecentContactsBean> set = new HashSet<>();
		for (RecentContactsBean object : objects) {
			if (set.add(object)) {
				result.add(object);
			}
		}
		return result;
	}

	/**
	 * Results and errors both carry the list gathered so far, so a caller can still show partial
	 * data after an error.
	 */
	public interface ContactsCallback {
		void onLoaded(List<RecentContactsBean> contacts);

		void onError(int code, String message, List<RecentContactsBean> contacts);
	}
}
