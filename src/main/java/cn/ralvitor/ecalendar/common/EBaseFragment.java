/*
 * Base for fragments that keeps the host activity and AppPreferences, passes page start and end to
 * MobclickAgent, and can show one image popup for a tab. onAttach stores the activity that
 * onCreate uses to look up the preferences. showPopup checks some gating conditions, then picks a
 * popup for the tab from the stored list using today's show counts and passes it to
 * HomeImageDialog.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.coin.MyTaskBannerBean;
import cn.ralvitor.ecalendar.bean.gson.coin.PopupBean;
import cn.ralvitor.ecalendar.dialog.HomeImageDialog;
import cn.ralvitor.ecalendar.manager.AdSession;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class EBaseFragment extends Fragment {
	public Activity activity;
	public AppPreferences dataManager;
	public static final String TAB_TT = "TT_TAB";
	/**
	 * 影视频道tag
	 */
	public static final String TAB_VIDEO = "VIDEO_TAB";
	public static final String TAB_YT = "YT_TAB";
	/**
	 * 我的频道
	 */
	public static final String TAB_MINE = "MINE_TAB";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataManager = AppPreferences.getInstance(activity);
	}

	/**
	 * Both page hooks use the runtime class name, so each subclass is identified under its own
	 * name.
	 */
	public void onPageStart() {
		MLog.d(getClass().getName());
		MobclickAgent.a(getClass().getName());
	}

	public void onPageEnd() {
		MLog.d(getClass().getName());
		MobclickAgent.b(getClass().getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void showPopup(String tabTag) {
		try {
			// No popup is shown while AdSession is active, while the user is logged out, in
			// teenager mode, or when isShowTabPopup is true for this tab.
			if (AdSession.getInstance().isActive()
					|| !LoginHelper.isLoggedIn(activity) || dataManager.isShowTabPopup(tabTag) || UserPrefs.getInstance(activity).isTeenagerMode()) {
				return;
			}
			List<MyTaskBannerBean.PopupListBean> popupArray = dataManager.getPopupListBeans();
			if (isDetached() || popupArray == null || popupArray.isEmpty()) {
				return;
			}
			List<PopupBean> todayPopupBeans = dataManager.getTodayShownPopups(tabTag);
			PopupBean todayPopupBean = null;
			// With no record for today, the first popup of the first entry whose location equals
			// tabTag is used.
			if(todayPopupBeans == null || todayPopupBeans.isEmpty()){
				for (int i = 0; i < popupArray.size(); i++) {
					if (!TextUtils.isEmpty(tabTag) && tabTag.equals(popupArray.get(
							i).location) && popupArray.get(i).popups != null
							&& popupArray.get(i).popups.size() > 0) {
							todayPopupBean = popupArray.get(i).popups.get(0);
							break;
					}
				}
			}else{
				for (int i = 0; i < popupArray.size(); i++) {
					if (!TextUtils.isEmpty(tabTag) && tabTag.equals(popupArray.get(
							i).location) && popupArray.get(i).popups != null
							&& popupArray.get(i).popups.size() > 0) {
						//天数刷新，移除全部重新显示
						if(popupArray.get(i).daily_limit> 0 && CommonUtils.isNotToday(dataManager.getLastShowedTabPopupTime(tabTag))){
							todayPopupBean = popupArray.get(i).popups.get(0);
							dataManager.clearTodayShownPopups(tabTag);
							break;
						}

						boolean find = false;
						for(int j=0;j<popupArray.get(i).popups.size();j++){
							boolean hasReachMax = false;
							// Today's records are matched by id. For example, with repeat_times 3
							// a popup shown twice is picked and keeps showed_times 2, while a
							// popup shown three times is skipped.
							for (int k = 0; k < todayPopupBeans.size(); k++) {
								if(todayPopupBeans.get(k).id == popupArray.get(i).popups.get(j).id){
									//显示次数是否达到最大
									if(todayPopupBeans.get(k).showed_times < popupArray.get(i).popups.get(j).repeat_times){
										find = true;
										todayPopupBean = popupArray.get(i).popups.get(j);
										todayPopupBean.showed_times = todayPopupBeans.get(k).showed_times;
										break;
									}else{
										hasReachMax = true;
									}
								}
							}

							if(find){
								break;
							}else{
								// A popup missing from today's records is taken, but find stays
								// false, so the outer loop goes on and a later entry with the same
								// location can replace it.
								if(!hasReachMax){
									todayPopupBean= popupArray.get(i).popups.get(j);
									break;
								}
							}

						}
						if(find){
							break;
						}

					}
				}
			}
			if(todayPopupBean == null){
				return;
			}
			HomeImageDialog imageDialog = new HomeImageDialog(activity);
			imageDialog.setPopup(todayPopupBean,tabTag);
		}catch (Exception e){
			e.printStackTrace();
		}

	}
}
