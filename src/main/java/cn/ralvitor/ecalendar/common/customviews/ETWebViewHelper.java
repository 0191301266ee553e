/*
 * Connects script in a web page to the app: page script calls the methods marked with
 * JavascriptInterface, and they pass share content and scroll position to a listener, check or
 * launch installed apps by package name, return user, location and device data as JSON strings,
 * open the coin exchange screen and forward ad statistics. The context and three preference
 * singletons are fetched once in the constructor and shared by all calls. The page address held in
 * pageUrl gates the three getWeiLi methods, which return "{}" for pages that are not on the
 * whitelist.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.coin.GameCoinExchangeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ETWebViewHelper {

	private Context ctx;
	private UserPrefs userInfoPre;
	private AppPreferences preferencesSimple;
	private LocationHelper myPreferences;	
	/**
	 * May be null; doGetShareContent and scrollListener then drop their calls.
	 */
	private ETWebViewHelperListener mETWebViewHelperListener = null;
	/** The address of the page on show, set by ETWebView as each page starts. */
	volatile String pageUrl = "";
	
	public interface ETWebViewHelperListener{	
		void onShareContent(String sharerIcon,String description,String title,String url);
		void onScrollChanged(int y);	
	}
	
	public ETWebViewHelper(Context ctx,ETWebViewHelperListener listener) {
		this.ctx = ctx;	
		this.mETWebViewHelperListener=listener;
		userInfoPre = UserPrefs.getInstance(this.ctx);
		preferencesSimple = AppPreferences.getInstance(this.ctx);
		myPreferences = LocationHelper.getInstance(this.ctx);
	}
		
	@JavascriptInterface
	public void doGetShareContent(String sharerIcon,String description,String title,String url){
		if(mETWebViewHelperListener!=null)
			mETWebViewHelperListener.onShareContent(sharerIcon, description, title, url);
	}
	
	@JavascriptInterface
	public int zhwnlCheckApp(String appName) {
		// Stays -1 when the package has no launch intent or the lookup throws, so an installed app
		// with no launcher entry also reports -1.
		int version = -1;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			Intent intent = packageManager
					.getLaunchIntentForPackage(appName);
			if (intent == null) {
				version = -1;
			} else {
				PackageInfo packInfo = packageManager
						.getPackageInfo(appName, 0);
				version = packInfo.versionCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}

	@JavascriptInterface
	public void zhwnlStartApp(String appName) {
		try {
			PackageManager pm = ctx.getPackageManager();
			Intent i = pm.getLaunchIntentForPackage(appName);
			if (i != null) {
				// Without this flag, startActivity throws when ctx is not an Activity context.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public String getUserInfo() {
		JSONObject obj = new JSONObject();
		JSONObject accountobj = new JSONObject();
		try {
			accountobj.put("openid", userInfoPre.getOpenId());
			accountobj.put("av", userInfoPre.getUserLogo());
			accountobj.put("nick", userInfoPre.getUserNick());
			// Appending "" stores sex as a string here, while getWeiLiClientParams puts the raw
			// value.
			accountobj.put("sex", userInfoPre.getUserSex() + "");
			accountobj.put("phone", userInfoPre.getUserPhone());
			accountobj.put("address", userInfoPre.getUserAddress());
			obj.put("account", accountobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A separate try means an unparsable feed string only leaves out "huangli" and keeps the
		// "account" block already built.
		try {
			String feedInfo = preferencesSimple.getHuangLiFeedInfo();
			obj.put("huangli", new JSONObject(feedInfo));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The page receives the output of doTheEncrypt, called with argument 3, not readable JSON.
		return EcalendarLib.getInstance().doTheEncrypt(obj + "", 3);
	}

	@JavascriptInterface
	public String getWeiLiClientParams() {
		JSONObject obj = new JSONObject();
		// Same gate as the two methods below: pages off the whitelist get an empty object.
		if (!isOwnPage()) {
			return obj.toString();
		}
		try {
			obj.put("app_key", "YOUR_APP_KEY");
			obj.put("auth_token", CommonUtils.buildTokenPayload());
			obj.put("name", userInfoPre.getUserNick());
			obj.put("sex", userInfoPre.getUserSex());
			obj.put("uid", userInfoPre.getUserUid());
			obj.put("avatar", userInfoPre.getUserLogo());
		} catch (JSONException e) {
			// On failure, the fields put so far are still returned.
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	@JavascriptInterface
	public String getWeiLiClientPositionParams(){
		JSONObject obj = new JSONObject();
		if (!isOwnPage()) {
			return obj.toString();
		}
		try {
			obj.put("lon", myPreferences.getLongitude());
			obj.put("lat", myPreferences.getLatitude());
			obj.put("ad_code", myPreferences.getAdCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	@JavascriptInterface
	public String getWeiLiClientImei(){
		JSONObject obj = new JSONObject();
		if (!isOwnPage()) {
			return obj.toString();
		}
		try {
			obj.put("imei", myPreferences.getImei());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * Only a page of the app's own sites (WebDomains) reads the user, place and device.
	 */
	private boolean isOwnPage() {
		// Reads pageUrl when called, so the check follows the page that is loaded at that moment.
		return ETWebView.isWhitelistedUrl(pageUrl);
	}

	/**
	 * 跳转到游戏中心兑换列表页面
	 */
	@JavascriptInterface
	public void gameExchange(){
		GameCoinExchangeActivity.openActivity(ctx);
	}
	
	/**
	 * js广告统计
	 * 
	 * @param ad_ids
	 *            广告id
	 * @param status_action
	 *            统计事件类型
	 * @param posid
	 *            广告位id
	 */
	@JavascriptInterface
	public void bridgeAdStatistics(String ad_ids, String status_action,
			int posid,String extra_data,String extra_data1) {
		try {
			// ad_ids must hold one integer; "12,13" throws NumberFormatException, which is caught,
			// so nothing is reported.
			int id = Integer.parseInt(ad_ids);
			// The fourth argument is always 0 from this bridge.
			EventReporter.report(status_action, id, posid, 0,extra_data,extra_data1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void scrollListener(int y){
		if(mETWebViewHelperListener!=null)
			mETWebViewHelperListener.onScrollChanged(y);
	}
	
}
