/*
 * Runs the tipping flow for one post, from picking a gift to handling the server's answer.
 * startAppreciate checks login, stores postId and source, and shows an AppreciateDialog with this
 * presenter as its CycleSelectListener. onGiftSelected and onCancel both go through doAppreciate,
 * which sends the tip through AppreciateApi. The requesting flag allows only one request in
 * flight. The response status then picks a toast, a notice dialog, a CostMoneyDialog, or the
 * success path that posts EventBus events. pendingGift holds the gift between a "not enough coins"
 * answer and a resend through onCancel with money set to "1".
 */
package cn.ralvitor.ecalendar.tools.life.detail.appreciate;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean.AppreciateGift;
import cn.ralvitor.ecalendar.bean.gson.community.AppreciateResultData;
import cn.ralvitor.ecalendar.bean.gson.community.AppreciateResultWrapper;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper.NetCallback;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.appreciate.AppreciateDialog;
import cn.ralvitor.ecalendar.dialog.appreciate.CostMoneyDialog;
import cn.ralvitor.ecalendar.eventbus.event.DownloadStateEvent;
import cn.ralvitor.ecalendar.eventbus.event.IndexTextEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.listener.CycleSelectListener;
import cn.ralvitor.ecalendar.tools.life.net.AppreciateApi;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AppreciatePresenter implements CycleSelectListener {

	/**
	 * Server status codes compared against the response status; success (1000) and login-required
	 * (1004) are compared as literals further down.
	 */
	public static final int STATUS_ROOKIE_LIMIT = 8601;
	public static final int STATUS_LIKE_LIMIT = 8602;
	public static final int STATUS_NOT_ENOUGH_COIN = 8603;
	public static final int STATUS_TIP_DISABLED = 8604;
	public static final int STATUS_BAD_ROOKIE = 8605;
	public static final int STATUS_BLACKLISTED = 8607;

	private Activity activity;

	private AppreciateDialog dialog;
	private CostMoneyDialog giftDialog;

	@Nullable
	private AppreciateListener listener;

	/**
	 * Set just before the request is sent and cleared in both onSuccess and onError; while it is
	 * true, doAppreciate ignores new calls.
	 */
	private boolean requesting;

	private AppreciateApi api;

	// 打赏对象ID
	private String postId;

	// 打赏来源
	private String source;

	// 金币不足时暂存的礼物
	private AppreciateGift pendingGift;

	public AppreciatePresenter(Activity activity, @Nullable AppreciateListener listener) {
		this.activity = activity;
		this.listener = listener;
		api = new AppreciateApi();
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * When the activity is gone or the user is not logged in, this returns before postId and
	 * source are stored, so the fields keep their earlier values.
	 */
	public void startAppreciate(String postId, String source) {
		if (!CommonUtils.isContextAlive(activity)) {
			return;
		}

		if (!LoginHelper.isLoggedIn(activity)) {
			RegistAndLoginActivity.openLoginActivity(activity, activity.getResources().getString(R.string.please_login));
			return;
		}

		this.source = source;
		this.postId = postId;

		dialog = new AppreciateDialog(activity, this);
		dialog.show();

		// Long.valueOf throws on a non-numeric postId; the catch only drops the report, and the
		// dialog is already showing.
		try {
			String eventAction = "likebutton";
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("from", source);
			EventReporter.report(eventAction, Long.valueOf(postId), 7, 0, "", jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel() {
		// Resends pendingGift with money "1" and no click report; if no gift is pending,
		// doAppreciate gets null and does nothing.
		doAppreciate(pendingGift, "1", false, "");
	}

	@Override
	public void onGiftSelected(AppreciateGift gift, String from) {
		// Money is "1" only when the ignore-money-cost preference equals 1; any other value sends
		// "0", which lets the not-enough-coins branch offer the CostMoneyDialog.
		doAppreciate(gift, AppPreferences.getInstance(activity).getIgnoreMoneyCost() == 1 ? "1" : "0", true, from);
	}

	private void doAppreciate(final AppreciateGift gift, final String money, final boolean report, String fromType) {
		// A null gift, a request already in flight, or a missing api all end the call before any
		// listener callback or report.
		if (null == api || requesting || gift == null) {
			return;
		}

		if (!CommonUtils.isContextAlive(activity)) {
			return;
		}

		if (listener != null) {
			listener.onAppreciateStart();
		}

		if (report) {
			try {
				String eventAction = "likeclick";
				// An empty fromType is reported as "click".
				if (TextUtils.isEmpty(fromType)) {
					fromType = "click";
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("from", source);
				jsonObject.put("num", gift.gold + "");
				jsonObject.put("type", fromType);
				EventReporter.report(eventAction, Integer.parseInt(postId), 7, 0, "", jsonObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// pendingGift is cleared before sending, so a second onCancel cannot resend the same gift;
		// only the not-enough-coins branch sets it again.
		pendingGift = null;
		requesting = true;
		api.postAppreciate(postId, gift.id, money, new NetCallback<AppreciateResultWrapper>() {
			@Override
			public void onSuccess(AppreciateResultWrapper result) {
				super.onSuccess(result);
				if (!CommonUtils.isContextAlive(activity)) {
					return;
				}

				if (listener != null) {
					listener.onAppreciateFailed();
				}
				requesting = false;

				// The cached gift list is replaced only when the response carries a non-empty
				// list, so an empty or missing list keeps the stored one.
				if (result.getData() != null && result.getData().getTip_gifts() != null && result.getData().getTip_gifts().size() > 0) {
					AppPreferences.getInstance(activity).setAppreciateGiftList(result.getData().getTip_gifts());
				}

				// For a gift with use_money false, the answer is only a toast. When use_money is
				// true and this request sent money "0", the gift is parked and the CostMoneyDialog
				// offers to pay. When money "1" was already sent, the answer is only a toast, so
				// the offer is never repeated.
				if (result.status == STATUS_NOT_ENOUGH_COIN) {
					if (!gift.use_money) {
						CommonUtils.showToastCompat(activity, result.desc);
					} else {
						if (TextUtils.equals(money, "0")) {
							pendingGift = gift;
							giftDialog = new CostMoneyDialog(activity, AppreciatePresenter.this, result.desc);
							giftDialog.show();
						} else {
							CommonUtils.showToastCompat(activity, result.desc);
						}
					}

				} else if (result.status == STATUS_LIKE_LIMIT) {
					showResultDialog(result.status, result.desc);
				} else if (result.status == STATUS_BAD_ROOKIE) {
					showResultDialog(result.status, result.desc);
				} else if (result.status == STATUS_ROOKIE_LIMIT) {
					showResultDialog(result.status, result.desc);
				} else if (result.status == 1000) {
					CommonUtils.showAppreciateToast(activity);
					postCoinChangeEvent(result.getData(), gift.gold);
					if (listener != null) {
						listener.onAppreciateSuccess(postId, result.getData().getPost_earn(), gift.gold);
					}
					if (TextUtils.equals(source, "waterfall")) {
						IndexTextEvent indexTextEvent = new IndexTextEvent(result.getData().getPost_earn(), postId);
						EventBus.getDefault().post(indexTextEvent);
					}
				} else if (result.status == 1004) {
					// Status 1004 sends the user to login without a toast.
					RegistAndLoginActivity.openLoginActivity(activity, activity.getResources().getString(R.string.please_login));
				} else {
					CommonUtils.showToast(result.desc);
					if (listener != null) {
						listener.onAppreciateFinished();
					}
				}
				// Runs for every status; trackResult itself drops the ones it has no label for.
				trackResult(gift.gold, result.status);
			}

			@Override
			public void onError(VolleyError error) {
				requesting = false;
				if (listener != null) {
					listener.onAppreciateFailed();
				}
			}
		});
	}

	/**
	 * The boolean is the negation of the result's use-money flag. When that negation is true, the
	 * event carries -gold coins. Otherwise it carries gold divided by 10000 as a negative amount;
	 * for example, gold 500 gives 0 coins and -0.05.
	 */
	private void postCoinChangeEvent(AppreciateResultData result, int gold) {
		try {
			DownloadStateEvent event;
			boolean useMoney = !result.isUse_money();
			if (useMoney) {
				event = new DownloadStateEvent(-gold, useMoney, 0);
			} else {
				event = new DownloadStateEvent(0, useMoney, -gold * 1.0 / 10000);
			}
			EventBus.getDefault().post(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the dialog for any status but shows it only for the bad-rookie, like-limit and
	 * rookie-limit codes; the bad-rookie dialog uses a negative button and the limit dialogs a
	 * positive one.
	 */
	public void showResultDialog(int statusCode, String content) {
		if (!CommonUtils.isContextAlive(activity)) {
			return;
		}

		NoticeDialog noticeDialog = new NoticeDialog(activity);
		noticeDialog.setCanceledOnTouchOutside(true);
		noticeDialog.setTouchDismissEnabled(true);
		noticeDialog.setTitleSize(18f);
		noticeDialog.setMessageSize(15f);
		noticeDialog.setTitleColor(activity.getResources().getColor(R.color.color_333333));
		noticeDialog.setMessageColor(activity.getResources().getColor(R.color.color_222222));
		if (statusCode == AppreciatePresenter.STATUS_BAD_ROOKIE) {
			noticeDialog.setNegativeButtonColor("我知道了", activity.getResources().getColor(R.color.color_8f8f8f), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
				}
			});
			noticeDialog.setTitleText("暂时不支持大额赞赏");
			noticeDialog.setMessage(content);
			noticeDialog.show();
		} else if (statusCode == AppreciatePresenter.STATUS_LIKE_LIMIT || statusCode == AppreciatePresenter.STATUS_ROOKIE_LIMIT) {
			noticeDialog.setPositiveButtonColor("我知道了", activity.getResources().getColor(R.color.color_1e89f7), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
				}
			});
			noticeDialog.setTitleText("你已达到赞赏上限");
			noticeDialog.setMessage(content);
			noticeDialog.show();
		}
	}

	/**
	 * Maps a status to a report label: for example, 1000 gives "success" and 8603 gives "nmcoin".
	 * Any unmapped code, such as STATUS_TIP_DISABLED, leaves the label empty, and nothing is
	 * reported.
	 */
	private void trackResult(int gold, int code) {
		String result = "";
		if (code == 1000) {
			result = "success";
		} else if (code == STATUS_NOT_ENOUGH_COIN) {
			result = "nmcoin";
		} else if (code == STATUS_BLACKLISTED) {
			result = "blacklist";
		} else if (code == STATUS_LIKE_LIMIT) {
			result = "likelimit";
		} else if (code == STATUS_ROOKIE_LIMIT) {
			result = "rookielimit";
		} else if (code == STATUS_BAD_ROOKIE) {
			result = "badrookie";
		}

		if (TextUtils.isEmpty(result)) {
			return;
		}
		try {
			String eventAction = "like";
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("from", source);
			jsonObject.put("num", gold + "");
			jsonObject.put("result", result);
			EventReporter.report(eventAction, Long.valueOf(postId), 7, 0, "", jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks from doAppreciate; onAppreciateStart fires before the request, and one of the
	 * others follows depending on the response.
	 */
	public interface AppreciateListener {

		/**
		 * 开始赞赏
		 */
		void onAppreciateStart();

		/**
		 * 赞赏成功
		 * @param coin 获赞的金币数量
		 */
		void onAppreciateSuccess(String postId, int coin, int useCoin);

		void onAppreciateFailed();

		void onAppreciateFinished();
	}
}
