/*
 * Builds signed form requests for actions on posts and comments (reply, praise, tread, report,
 * delete, load details) and splits display text into ordered pieces in which URLs and #topic#
 * markers become clickable or colored spans. Most instance request methods follow one sequence:
 * encrypt a JSON of acctk, "ANDROID" and device into auth_token, fill a Hashtable with app and
 * user fields, add the common parameters, sign the table, append app_sign, and return whatever
 * string CommonParams.request gives back. The static request methods instead build a HashMap and
 * hand the result to a NetRequestHelper callback. The span builders return an
 * ArrayList<CharSequence> whose order is the display order, and buildTopicSpansForText runs the
 * topic pass first and then the URL pass over the plain pieces it leaves.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.ralvitor.ecalendar.bean.net.StringResponse;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.eventbus.event.SelectionEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.video.PostPraiseEvent;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PostInteractionManager {

	/**
	 * Lazily created by getInstance; no other fields exist, so the shared instance holds no state
	 * between calls.
	 */
	private static PostInteractionManager instance;

	public static PostInteractionManager getInstance() {
		if (instance == null) {
			instance = new PostInteractionManager();
		}
		return instance;
	}

	/**
	 * Shortest reply overload: no images, lat passed as a one-space string, empty lon, address,
	 * display_address and cityKey, and -1 for is_Fishpond_post.
	 */
	public String sendReply(Context context, String content, String post_id, String comment_id, String baseCommentId) {
		return sendReply(context, content, post_id, comment_id, "", " ", "", "", "", "", baseCommentId, -1);
	}

	/**
	 * Adds an empty post_url, Major_Tag_id -1 and an empty userKey, so the full overload sends
	 * is_share_fishpond 0 and none of the share fields.
	 */
	public String sendReply(Context context, String content, String post_id, String comment_id, String imgs, String lat,
			String lon, String address, String display_address, String cityKey, String baseCommentId, int is_Fishpond_post) {
		return sendReply(context, content, post_id, comment_id, imgs, lat, lon, address, display_address, cityKey,
				baseCommentId, is_Fishpond_post, "", -1, "");
	}

	public String sendReply(Context context, String content, String post_id, String comment_id, String imgs, String lat,
			String lon, String address, String display_address, String cityKey, String baseCommentId, int is_Fishpond_post,String post_url,int Major_Tag_id,String userKey) {
		String result = "";
		// Supplies acctk and device for the encrypted token and the uid sent as a plain field.
		SettingsCache settings = SettingsCache.getInstance(context);
		LocationHelper.getInstance(context);
		try {
			// auth_token is the encrypted bytes of this JSON in the platform default charset; the
			// same three keys are used by every auth_token built in this class.
			JSONObject value_public = new JSONObject();
			value_public.put("acctk", settings.getAcctk());
			value_public.put("up", "ANDROID");
			value_public.put("device", settings.getDevice());
			String auth_token = EncryptUtil.encrypt(value_public.toString().getBytes());
			// A NameNotFoundException from this lookup is caught by the outer catch, so the method
			// returns "" without sending anything.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String local_svc_version = pi.versionCode + "";
			// Hashtable rejects null values, so a null argument or a null uid throws
			// NullPointerException here, which the catch turns into an empty result with no
			// request made.
			Hashtable<String, String> postValues = new Hashtable<String, String>();
			postValues.put("app_key", "YOUR_APP_KEY");
			postValues.put("app_ts", System.currentTimeMillis() + "");
			postValues.put("devid", CommonUtils.deviceMd5Full());
			postValues.put("local_svc_version", local_svc_version);
			postValues.put("auth_token", auth_token);
			postValues.put("uid", settings.getUid());
			postValues.put("post_id", post_id);
			postValues.put("comment_id", comment_id);
			postValues.put("content", content);
			postValues.put("base_comment_id", baseCommentId);
			postValues.put("imgs", imgs);
			postValues.put("lat", lat);
			postValues.put("lon", lon);
			postValues.put("cityKey", cityKey);
			postValues.put("address", address);
			postValues.put("display_address", display_address);
			postValues.put("is_anonymous", "0");
			postValues.put("locale", "zh_CN");
			if (!TextUtils.isEmpty(post_url)){
				if (post_url.toLowerCase().startsWith("http://") || post_url.toLowerCase().startsWith("https://")){
					postValues.put("is_share_fishpond", String.valueOf(1));
					postValues.put("post_url", post_url);
					postValues.put("major_tag_id", String.valueOf(Major_Tag_id));
					postValues.put("item_id", String.valueOf(is_Fishpond_post));
					// userKey is normalized to "" because a null value would make the Hashtable
					// throw.
					postValues.put("userKey", TextUtils.isEmpty(userKey) ? "" : userKey);
				} else {
					MLog.e("链接不正常：" + post_url);
					postValues.put("is_share_fishpond", String.valueOf(0));
				}
			} else {
				postValues.put("is_share_fishpond", String.valueOf(0));
			}
			// Common parameters must be added before signParams so they are covered by the
			// signature; app_sign itself is added afterwards, and any field put after signing
			// would be missing from the signed set.
			CommonParams.addCommonParams(ApplicationManager.appContext, postValues);
			String app_sign = CommonUtils.signParams(postValues);
			postValues.put("app_sign", app_sign);

			// The string returned by request becomes the method result; an exception anywhere
			// above leaves it as "".
			result = CommonParams.getInstance().request("https://client.service.example/app/api/comments/reply", postValues);

			CommonUtils.noOpStringE("liheng--->result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 点赞／取消点赞
	 */
	public String praisePost(Context mContext, String post_id, boolean is_praise, long item_id) {
		// Passes isSendBus false, so on success only the PostPraiseEvent is posted.
		return praisePost(mContext, post_id, is_praise, item_id, false);
	}
	
	/**
	 * 点赞／取消点赞
	 */
	public String praisePost(Context mContext, String post_id, boolean is_praise, long item_id, boolean isSendBus) {
		// Empty reprint_user_key, so the field is left out of the request entirely.
		return sendPostPraise(mContext, post_id, "", is_praise, item_id, isSendBus);
	}
	
	/**
	 * 点赞／取消点赞，成功时发送点赞事件
	 *
	 * @param isSendBus 成功时是否另外发送选中事件
	 */
	public String sendPostPraise(Context mContext, String post_id, String reprint_user_key, boolean is_praise, long item_id,
			boolean isSendBus) {
		// Same auth and field sequence as sendReply, with the endpoint chosen by is_praise and
		// events posted after a successful response.
		String result = "";

		SettingsCache settings = SettingsCache.getInstance(mContext);

		LocationHelper.getInstance(mContext);
		try {
			JSONObject value_public = new JSONObject();
			value_public.put("acctk", settings.getAcctk());
			value_public.put("up", "ANDROID");
			value_public.put("device", settings.getDevice());
			String auth_token = EncryptUtil.encrypt(value_public.toString().getBytes());
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			String local_svc_version = pi.versionCode + "";
			Hashtable<String, String> postValues = new Hashtable<String, String>();
			postValues.put("app_key", "YOUR_APP_KEY");
			postValues.put("app_ts", System.currentTimeMillis() + "");
			postValues.put("devid", CommonUtils.deviceMd5Full());
			postValues.put("local_svc_version", local_svc_version);
			postValues.put("auth_token", auth_token);
			postValues.put("uid", settings.getUid());
			postValues.put("post_id", post_id);
			// TextUtils.isEmpty also covers null, so a null key is skipped instead of reaching the
			// Hashtable.
			if (!TextUtils.isEmpty(reprint_user_key))
				postValues.put("reprint_user_key", reprint_user_key);

			postValues.put("locale", "zh_CN");
			// An item_id of 0 is sent as an empty string; any other value as its decimal text,
			// e.g. 42 becomes "42".
			if (item_id != 0) {
				postValues.put("item_id", item_id + "");
			} else {
				postValues.put("item_id", "");
			}
			CommonParams.addCommonParams(ApplicationManager.appContext, postValues);
			String app_sign = CommonUtils.signParams(postValues);
			postValues.put("app_sign", app_sign);
			// Both endpoints receive the identical signed table; only the path differs.
			if (is_praise == true) {
				result = CommonParams.getInstance().request("https://client.service.example/app/api/post/praise", postValues);
			} else {
				result = CommonParams.getInstance().request("https://client.service.example/app/api/post/praisecancel", postValues);
			}

			// Success means the response parses as JSON with status 1000 (optInt defaults to 0); a
			// non-JSON response throws JSONException, which skips both events but still returns
			// the raw result.
			if (!TextUtils.isEmpty(result) && new JSONObject(result).optInt("status", 0) == 1000)
				EventBus.getDefault().post(new PostPraiseEvent(post_id, is_praise));
			
			// The selection event is posted after the praise event and only on the same success
			// test, with post_id as content and is_praise as selected.
			if (isSendBus) {
				if(!TextUtils.isEmpty(result) && new JSONObject(result).optInt("status", 0) == 1000){
					SelectionEvent mSelectEvent = new SelectionEvent();
					mSelectEvent.content = post_id;
					mSelectEvent.selected = is_praise;
					EventBus.getDefault().post(mSelectEvent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 踩／取消踩
	 */
	public String treadPost(Context mContext, String post_id, boolean is_tread) {
		// Same signed sequence as praise, but with no item_id, no reprint key and no events;
		// is_tread picks the tread or treadcancel endpoint.
		String result = "";

		SettingsCache settings = SettingsCache.getInstance(mContext);
		try {
			JSONObject value_public = new JSONObject();
			value_public.put("acctk", settings.getAcctk());
			value_public.put("up", "ANDROID");
			value_public.put("device", settings.getDevice());
			String auth_token = EncryptUtil.encrypt(value_public.toString().getBytes());
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			String local_svc_version = pi.versionCode + "";
			Hashtable<String, String> postValues = new Hashtable<String, String>();
			postValues.put("app_key", "YOUR_APP_KEY");
			postValues.put("app_ts", System.currentTimeMillis() + "");
			postValues.put("devid", CommonUtils.deviceMd5Full());
			postValues.put("local_svc_version", local_svc_version);
			postValues.put("auth_token", auth_token);
			postValues.put("uid", settings.getUid());
			postValues.put("post_id", post_id);
			postValues.put("locale", "zh_CN");
			CommonParams.addCommonParams(ApplicationManager.appContext, postValues);
			String app_sign = CommonUtils.signParams(postValues);
			postValues.put("app_sign", app_sign);
			if (is_tread == true) {
				result = CommonParams.getInstance().request("https://client.service.example/app/api/post/tread", postValues);
			} else {
				result = CommonParams.getInstance().request("https://client.service.example/app/api/post/treadcancel", postValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 举报帖子
	 * 
	 * @param post_id 对象ID
	 * @param type 原因类型
	 * @param reason 自定义原因
	 */
	public String reportPost(Context mContext, String post_id, int type, String reason) {
		// Unlike the other instance requests, no local_svc_version field is sent; type travels as
		// report_reason text and reason as define_msg, so a null reason throws inside the
		// Hashtable and yields "".
		String result = "";
		SettingsCache settings = SettingsCache.getInstance(mContext);
		try {
			final JSONObject value_public = new JSONObject();
			value_public.put("acctk", settings.getAcctk());
			value_public.put("up", "ANDROID");
			value_public.put("device", settings.getDevice());
			String auth_token = EncryptUtil.encrypt(value_public.toString().getBytes());
			final Hashtable<String, String> postValues = new Hashtable<String, String>();
			postValues.put("app_key", "YOUR_APP_KEY");
			postValues.put("app_ts", System.currentTimeMillis() + "");
			postValues.put("devid", CommonUtils.deviceMd5Full());
			postValues.put("uid", settings.getUid());
			postValues.put("auth_token", auth_token);
			postValues.put("post_id", post_id);
			postValues.put("report_reason", type + "");
			postValues.put("define_msg", reason);
			postValues.put("locale", "zh_CN");
			CommonParams.addCommonParams(ApplicationManager.appContext, postValues);
			String app_sign = CommonUtils.signParams(postValues);
			postValues.put("app_sign", app_sign);

			result = CommonParams.getInstance().request("https://client.service.example/app/api/report/illegal/post",
					postValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除post帖子
	 * 
	 * @param post_id 帖子ID
	 */
	public String deletePost(Context context, String post_id, boolean showToast) {
		// The encrypted token is held in a variable named acctk but sent under auth_token.
		String result = "";
		SettingsCache settings = SettingsCache.getInstance(context);
		try {
			final JSONObject value_public = new JSONObject();
			value_public.put("acctk", settings.getAcctk());
			value_public.put("up", "ANDROID");
			value_public.put("device", settings.getDevice());
			String acctk = EncryptUtil.encrypt(value_public.toString().getBytes());
			Hashtable<String, String> postValues = new Hashtable<String, String>();
			postValues.put("app_key", "YOUR_APP_KEY");
			postValues.put("app_ts", System.currentTimeMillis() + "");
			postValues.put("devid", CommonUtils.deviceMd5Full());
			postValues.put("auth_token", acctk);
			postValues.put("uid", settings.getUid());
			postValues.put("post_id", post_id);
			postValues.put("locale", "zh_CN");
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String local_svc_version = pi.versionCode + "";
			// Added before addCommonParams and signParams, so the version field is still part of
			// the signed set.
			postValues.put("local_svc_version", local_svc_version);
			CommonParams.addCommonParams(ApplicationManager.appContext, postValues);
			String app_sign = CommonUtils.signParams(postValues);
			postValues.put("app_sign", app_sign);
			result = CommonParams.getInstance().request("https://client.service.example/app/api/post/delete", postValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 点赞／取消点赞评论
	 */
	public String praiseComment(Context mContext, String post_id, boolean is_praise) {
		// The post_id argument is sent as comments_id; is_praise picks the praise or praisecancel
		// comment endpoint.
		String result = "";

		SettingsCache settings = SettingsCache.getInstance(mContext);
		try {
			JSONObject value_public = new JSONObject();
			value_public.put("acctk", settings.getAcctk());
			value_public.put("up", "ANDROID");
			value_public.put("device", settings.getDevice());
			String auth_token = EncryptUtil.encrypt(value_public.toString().getBytes());
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			String local_svc_version = pi.versionCode + "";
			Hashtable<String, String> postValues = new Hashtable<String, String>();
			postValues.put("app_key", "YOUR_APP_KEY");
			postValues.put("app_ts", System.currentTimeMillis() + "");
			postValues.put("devid", CommonUtils.deviceMd5Full());
			postValues.put("local_svc_version", local_svc_version);
			postValues.put("auth_token", auth_token);
			postValues.put("uid", settings.getUid());
			postValues.put("comments_id", post_id);
			postValues.put("locale", "zh_CN");
			CommonParams.addCommonParams(ApplicationManager.appContext, postValues);
			String app_sign = CommonUtils.signParams(postValues);
			postValues.put("app_sign", app_sign);
			if (is_praise == true) {
				result = CommonParams.getInstance().request("https://client.service.example/app/api/comments/praise",
						postValues);
			} else {
				result = CommonParams.getInstance().request("https://client.service.example/app/api/comments/praisecancel",
						postValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 举报评论
	 * 
	 * @param comments_id 评论ID
	 * @param type 原因类型
	 */
	public static void reportComment(Context context, String comments_id, int type,
			NetRequestHelper.Callback<NetResponse> callback) {
		// Asynchronous: nothing is returned, and the outcome arrives through callback as a
		// NetResponse; a HashMap is used here and, unlike the Hashtable requests, accepts null
		// values.
		HashMap<String, String> map = new HashMap<>();
		map.put("comments_id", comments_id);
		map.put("report_reason", String.valueOf(type));
		// Common parameters come from the passed context here, whereas reportUser uses
		// ApplicationManager.appContext.
		CommonParams.addCommonParamsMap(context, map);
		String app_sign = CommonUtils.signParamsMap(map);
		map.put("app_sign", app_sign);
		NetRequestHelper.postObject("", context, "https://client.service.example/app/api/report/illegal/comments",
				map, NetResponse.class, callback);
	}


	/*
	 * 删除评论
	 */
	public String deleteComment(Context mContext, String post_id) {
		// Sends no auth_token, and only the package lookup is wrapped in try, so failures in
		// building the table or in the request reach the caller instead of producing "".
		SettingsCache settings = SettingsCache.getInstance(mContext.getApplicationContext());
		PackageInfo pi = null;
		try {
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Hashtable<String, String> postValues = new Hashtable<String, String>();
		postValues.put("app_key", "YOUR_APP_KEY");
		postValues.put("app_ts", System.currentTimeMillis() + "");
		postValues.put("devid",CommonUtils.deviceMd5Full());
		postValues.put("uid", settings.getUid());
		postValues.put("locale", "zh_CN");
		postValues.put("local_svc_version", pi.versionCode + "");
		// The post_id argument is sent as comments_id.
		postValues.put("comments_id", post_id);
		CommonParams.addCommonParams(ApplicationManager.appContext, postValues);
		String app_sign = CommonUtils.signParams(postValues);
		postValues.put("app_sign", app_sign);
		String result = CommonParams.getInstance().request("https://client.service.example/app/api/comments/delete", postValues);
		return result;
	}

	/**
	 * 自动识别所有url并替换为可点击的文字
	 * 
	 * @param fangjia 为 true 时显示 justuse 文字，否则显示查看详情文字
	 */
	public ArrayList<CharSequence> buildDetailLinkSpans(Context context, String text, boolean fangjia) {
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();

		// 提取内容中的网络链接
		java.util.regex.Pattern pattern = java.util.regex.Pattern
				.compile("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
		Matcher matcher = pattern.matcher(text);
		int start = 0;
		while (matcher.find()) {
			String url = matcher.group();
			SpannableString sp = null;
			if (fangjia) {
				sp = new SpannableString(context.getString(R.string.justuse) + "\ue9cb");
			} else {
				sp = new SpannableString(context.getString(R.string.see_details) + "\ue9cb");
			}
			sp.setSpan(new LinkSpan(context, url), 0, sp.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// When a URL starts the text this adds an empty string piece; the remainder after the
			// last match is added only when non-empty, and empty text yields an empty list.
			list.add(text.substring(start, matcher.start()));
			list.add(sp);
			start = matcher.end();
		}
		int length = text.length();
		if (start < length) {
			list.add(text.substring(start, length));
		}

		return list;
	}

	/**
	 * 自动识别所有url并加一个可点击的文字
	 */
	public ArrayList<CharSequence> buildTitledLinkSpans(Context context, String text, String cornerLink, String showTitle) {
		// Forwards cornerLink as the url and "" as the title, so a trailing span is appended only
		// when cornerLink is non-empty.
		return buildTitledLinkSpans(context, text, cornerLink, "", showTitle);
	}

	/**
	 * 自动识别所有url并加一个可点击的文字
	 */
	public ArrayList<CharSequence> buildTitledLinkSpans(Context context, String text, String url, String title, String showTitle,
			int noticeColor, int textColor) {
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();

		// 提取内容中的网络链接
		java.util.regex.Pattern pattern = java.util.regex.Pattern
				.compile("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
		Matcher matcher = pattern.matcher(text);
		int start = 0;
		while (matcher.find()) {
			String matchedUrl = matcher.group();
			SpannableString sp = null;
			sp = new SpannableString(showTitle + "\ue9cb");
			// Spans for URLs found in the text get "0" as their title argument; only the trailing
			// span carries the caller's title.
			sp.setSpan(new LinkSpan(context, matchedUrl, "0", noticeColor, textColor), 0, sp.toString().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			list.add(text.substring(start, matcher.start()));
			list.add(" ");
			list.add(sp);
			start = matcher.end();
		}
		int length = text.length();
		if (start < length) {
			list.add(text.substring(start, length));
		}
		// The extra span is appended when either url or title is non-empty, so a title alone still
		// produces a span whose url may be empty.
		if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(title)) {
			SpannableString sp = null;
			sp = new SpannableString(showTitle + "\ue9cb");
			sp.setSpan(new LinkSpan(context, url, title, noticeColor, textColor), 0, sp.toString().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			list.add(" ");
			list.add(sp);
		}
		return list;
	}

	/**
	 * 自动识别所有url并加一个可点击的文字
	 */
	public ArrayList<CharSequence> buildColoredSpans(Context context, String text, String url, int noticeColor, int textColor) {
		// Same splitting as buildTitledLinkSpans, but every span is labelled with the fixed text
		// "网页链接" and the trailing span uses "0" as its title.
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		// 提取内容中的网络链接
		java.util.regex.Pattern pattern = java.util.regex.Pattern
				.compile("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
		Matcher matcher = pattern.matcher(text);
		int start = 0;
		while (matcher.find()) {
			String matchedUrl = matcher.group();
			SpannableString sp = null;
			sp = new SpannableString("网页链接" + "\ue9cb");
			sp.setSpan(new LinkSpan(context, matchedUrl, "0", noticeColor, textColor), 0, sp.toString().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			list.add(text.substring(start, matcher.start()));
			list.add(" ");
			list.add(sp);
			start = matcher.end();
		}
		int length = text.length();
		if (start < length) {
			list.add(text.substring(start, length));
		}
		if (!TextUtils.isEmpty(url)) {
			SpannableString sp = null;
			sp = new SpannableString("网页链接" + "\ue9cb");
			sp.setSpan(new LinkSpan(context, url, "0", noticeColor, textColor), 0, sp.toString().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The separating space is skipped when nothing came before, so empty text with a url
			// gives a single span.
			if (!list.isEmpty()) {
				list.add(" ");
			}
			list.add(sp);
		}
		return list;
	}

	/**
	 * 自动识别所有url并加一个可点击的文字
	 */
	public ArrayList<CharSequence> buildColoredSpans(Context context, String text, String link) {
		// Default notice and text colors, given as Color.rgb values, that LinkSpan receives.
		return buildColoredSpans(context,text,link,Color.rgb(92, 184, 230), Color.rgb(255, 255, 255));
	}
	/**
	 * 自动识别所有url并加一个可点击的文字
	 */
	public ArrayList<CharSequence> buildTitledLinkSpans(Context context, String text, String cornerLink, String link, String showTitle) {
		// Uses the same default colors as the three-argument buildColoredSpans.
		return buildTitledLinkSpans(context,text,cornerLink,link,showTitle,Color.rgb(92, 184, 230), Color.rgb(255, 255, 255));
	}

	/**
	 * 自动识别所有topic并加一个可点击的topic
	 * 
	 * @param isHandle 标签内容点击是否响应
	 */
	public static ArrayList<CharSequence> buildTopicSpans(Context context, String text, Map<String, String> track, String userText,
			String enableHandleWord, boolean isHandle) {
		// Topics are found with a lazy "#.*?#", so "#a# and #b#" gives two topics while in "#a#b#"
		// only "#a#" matches; "." does not match a newline, so a pair split across lines is left
		// as plain text.
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		// 提取内容中的话题
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("#.*?#");
		Matcher matcher = pattern.matcher(text);
		int start = 0;
		boolean isTopic = false;
		while (matcher.find()) {
			isTopic = true;
			String url = matcher.group();
			if (TextUtils.isEmpty(url)) {
				continue;
			}
			try {
				SpannableString sp = new SpannableString(url);
				// With isHandle false the topic is only colored with the theme color and gets no
				// click span.
				if (isHandle) {
					sp.setSpan(new TopicClickSpan(context, url, track, enableHandleWord), 0,
							sp.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				} else {
					sp.setSpan(new ForegroundColorSpan(AppConstants.THEME_COLOR), 0, sp.toString().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// If building a span throws, the catch skips these adds without advancing start,
				// so that topic stays inside the next plain piece.
				list.add(text.substring(start, matcher.start()));
				list.add(sp);

				start = matcher.end();
				// When a topic ends the text a " " piece is appended, so the list ends with plain
				// text after the span.
				if (start == text.length()) {
					list.add(" ");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int length = text.length();
		if (start < length) {
			list.add(text.substring(start, length));
		}

		// Only when the text contains no topic are the comma-separated userText entries wrapped in
		// # and inserted at index 0, so they come before the text in reverse order: "a,b" gives
		// [#b#, #a#, ...].
		if (!isTopic) {
			if (!TextUtils.isEmpty(userText)) {
				// String.split drops trailing empty entries, but an inner empty entry such as in
				// "a,,b" still yields a "##" span.
				String[] split = userText.split(",");
				for (int i = 0; i < split.length; i++) {
					SpannableString sp = new SpannableString("#" + split[i] + "#");
					if (isHandle) {
						sp.setSpan(new TopicClickSpan(context, "#" + split[i] + "#", track, enableHandleWord), 0,
								sp.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						sp.setSpan(new ForegroundColorSpan(AppConstants.THEME_COLOR), 0, sp.toString().length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					list.add(0, sp);
				}
			}
		}
		return list;
	}

	/**
	 * 添加话题链接和网页链接
	 * 
	 * @param text 需要检测是否有话题的字符串
	 * @param userText 用户输入的话题
	 * @param isHandle 标签内容点击是否响应
	 * @return 添加话题链接和网页链接后的结果
	 */
	public static ArrayList<CharSequence> buildTopicSpansForText(String text, String userText, boolean isHandle) {
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		// Topic pass first with no track map and an empty enableHandleWord; userText is not passed
		// in, so it is never turned into injected topics here.
		ArrayList<CharSequence> topiclist = buildTopicSpans(ApplicationManager.appContext, text, null, "", "", isHandle);
		if (topiclist != null && topiclist.size() > 0) {
			CharSequence last = topiclist.get(topiclist.size() - 1);
			for (CharSequence cs : topiclist) {
				// Topic spans are kept as they are; every plain piece is rescanned for URLs by
				// buildColoredSpans.
				if (cs instanceof SpannableString)
					list.add(cs);
				else
					list.addAll(PostInteractionManager.getInstance().buildColoredSpans(ApplicationManager.appContext, cs.toString(), cs == last ? userText : ""));
			}
		} else {
			// Reached only for an empty topic list, which happens when text is empty;
			// buildColoredSpans then returns just the userText span, or an empty list.
			list.addAll(PostInteractionManager.getInstance().buildColoredSpans(ApplicationManager.appContext, text, userText));
		}
		return list;
	}

	 /**
	  * 请求post详情
	  */
	 public static void  loadPostDetail(Context context, String id, NetRequestHelper.ActivityCallback callback){
		// Unlike the other requests, no common parameters or app_sign are added: the map carries
		// only id, up and an empty wlkk_no_sign entry.
		HashMap<String,String> map=new HashMap<>();
		map.put("id",id);
		map.put("up","ANDROID");
		map.put("wlkk_no_sign","");
		String url = "https://client.service.example/app/cdn/post/detail";
		NetRequestHelper.getString(null, context,url, map, callback);
	}


	/**
	 * 进入详情页面请求 接口
	 */
	public static void  loadDynamicPostDetail(Context context, String post_id, long item_id ,NetRequestHelper.Callback<StringResponse> callback){
		HashMap<String,String> map=new HashMap<>();
		map.put("post_id",post_id);
		// Same item_id rule as sendPostPraise: 0 becomes an empty string.
		if (item_id != 0) {
			map.put("item_id", item_id + "");
		} else {
			map.put("item_id", "");
		}
		CommonParams.addCommonParamsMap(context, map);
		String app_sign = CommonUtils.signParamsMap(map);
		map.put("app_sign", app_sign);
		// Sent as a GET with the response parsed into StringResponse for the callback.
		NetRequestHelper.getObject("", context, "https://client.service.example/app/api/post/detail/dynamic", map, StringResponse.class, callback);
	}

	/**
	 * The account_id argument is sent as illegal_uid, and common parameters come from
	 * ApplicationManager.appContext rather than the passed context, which is used only for the
	 * request.
	 */
	public static void reportUser(Context context, String account_id, int type, NetRequestHelper.Callback<NetResponse> callback){
		HashMap<String, String> map = new HashMap<>();
		map.put("illegal_uid",account_id);
		map.put("report_reason",String.valueOf(type));
		CommonParams.addCommonParamsMap(ApplicationManager.appContext, map);
		final String app_sign = CommonUtils.signParamsMap(map);
		map.put("app_sign", app_sign);
		String url = "https://client.service.example/app/api/report/illegal/user?";
		NetRequestHelper.postObject("", context, url, map, NetResponse.class, callback);
	}
}
