/*
 * Requests three server configuration endpoints and stores what they return in app preferences,
 * then notifies listeners through EventBus. Each request adds the common parameters, signs the map
 * and puts the result under app_sign. Signing comes last, so parameters added after it are not
 * covered by the signature. requestInitInfo spreads one response across many preference setters
 * and the static CoinRules thresholds, requestRobotSecretary stores robot data, and
 * requestReadPacketTab checks login before making any request. Failures are ignored except for the
 * optional toasts in requestInitInfo.
 */
package cn.ralvitor.ecalendar.request;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.ralvitor.ecalendar.bean.gson.InitRobotWrapper;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.bean.gson.group.ReadPacketAnimatorWrapper;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.eventbus.event.InitInfoEvent;
import cn.ralvitor.ecalendar.eventbus.event.ToggleEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.award.CoinRules;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardPrefs;
import cn.lannenia.story.R;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

public class CoinRequest extends RequestCollector {

    /**
     * 代金币配置接口
     * 返回多项开关控制
     */
    public static void requestInitInfo(Context context, final boolean showToast) {
        HashMap<String, String> map = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.mAppContext, map);
        // The signature is computed over the map as it stands at this point, including the common
        // parameters.
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, context, "https://api.task.example/wltask/api/coin/init/info", map, InitInfoBean.class, new NetRequestHelper.NetCallback<InitInfoBean>() {
            @Override
            public void onSuccess(InitInfoBean bean) {
                // 1000 is treated as success. Any other status, or a null data field, changes
                // nothing and only shows the server's desc when showToast is set.
                if(bean.status == 1000 && null != bean.data){
                    AppPreferences prefs = AppPreferences.getInstance(ApplicationManager.mAppContext);
                    prefs.setInitInfoData(bean.data);
                    prefs.setCrosser(bean.data.crosser);
                    prefs.setPoiType(bean.data.poi_type);
                    prefs.setPoiTeam(bean.data.in_poi);
                    prefs.setPoiRadius(bean.data.poi_radius);
                    prefs.setAppreciateGiftList(bean.data.tip_gifts);
                    prefs.setShowDailyNote(bean.data.show_daily_note);
                    prefs.setChatRoomInfo(bean.data.chatroom);
                    prefs.setChatRoomAtmosphere(bean.data.chatroom_atmosphere);
                    // forum_hide arrives as a list of switches; a "1" in it turns the flag on.
                    prefs.setNeedShowRenameDialog(bean.data.forum_hide != null && bean.data.forum_hide.contains("1"));
                    prefs.setShowDistance(bean.data.switch_user_dist);
                    prefs.setSwitchGisGroup(bean.data.switch_gis_group);
                    prefs.setPostCoinCircleUrl(bean.data.post_coin_circle_url);
                    if (null != bean.data.dsp_setting) {
                        prefs.setGdtAdLoadNum(bean.data.dsp_setting.load_num);
                        prefs.setOneAdShowTimes(bean.data.dsp_setting.show_times);
                    }
                    // Fills the static thresholds first, then copies the same three values into
                    // ReadAwardPrefs. vertical_video goes into shareThreshold.
                    CoinRules.normalThreshold = bean.data.article;
                    CoinRules.videoThreshold = bean.data.video;
                    CoinRules.shareThreshold = bean.data.vertical_video;
                    ReadAwardPrefs.getInstance(ApplicationManager.mAppContext).setReadAwardArticle(CoinRules.normalThreshold);
                    ReadAwardPrefs.getInstance(ApplicationManager.mAppContext).setReadAwardVideo(CoinRules.videoThreshold);
                    ReadAwardPrefs.getInstance(ApplicationManager.mAppContext).setReadAwardVerticalVideo(CoinRules.shareThreshold);
                    prefs.setNotFoundDetect(bean.data.notfound_detect);
                    // Posted after every preference write, so subscribers that read preferences
                    // see the new values.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new InitInfoEvent(bean.data));
                } else if (showToast){
                    CommonUtils.showToastCompat(ApplicationManager.mAppContext, bean.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors are silent unless the caller asked for toasts.
                if (showToast) {
                    CommonUtils.showResToastCompat(ApplicationManager.mAppContext, R.string.net_error);
                }
            }
        });
    }


    /**
     * 秘书配置接口
     */
    public static void requestRobotSecretary(Context context) {
        HashMap<String, String> map = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.mAppContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.requestWithBody(null, context, Request.Method.GET, "https://api.task.example/wltask/api/coin/init/robot/secretary", map, null, false, InitRobotWrapper.class, new NetRequestHelper.NetCallback<InitRobotWrapper>() {
            @Override
            public void onSuccess(InitRobotWrapper wrapper) {
                // A non-success reply, a null data field or a network error leaves the robot data
                // saved earlier as it was.
                if (wrapper.status == 1000 && wrapper.getData() != null) {
                    AppPreferences.getInstance(ApplicationManager.mAppContext).setInitRobotData(wrapper.getData());
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }


    /**
     * 阅读红包入口信息接口
     */
    public static void requestReadPacketTab(Context context) {
        // When logged out, the flag is reset to 0 and ToggleEvent(false) is posted with no network
        // call.
        if (!LoginHelper.isLoggedIn(context)) {
            AppPreferences.getInstance(ApplicationManager.mAppContext).setNeedShowRedPacketAnimator(0);
            org.greenrobot.eventbus.EventBus.getDefault().post(new ToggleEvent(false));
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.mAppContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        // The callback is bound to the given context. Cached replies are ignored, so only a fresh
        // reply updates the flag.
        NetRequestHelper.requestWithBody(null, context, Request.Method.GET, "https://api.task.example/wltask/api/coin/auth/group/redPacketTab", map, "", false, ReadPacketAnimatorWrapper.class, new NetRequestHelper.ContextCallback<ReadPacketAnimatorWrapper>(context) {
            @Override
            public void onCache(@NonNull ReadPacketAnimatorWrapper wrapper) {

            }

            @Override
            public void onSuccess(@NonNull ReadPacketAnimatorWrapper wrapper) {
                // Only a status-success reply reaches here, and it needs non-null data; the
                // toggle is posted only after the flag has been saved.
                if (wrapper.data != null) {
                    AppPreferences.getInstance(ApplicationManager.mAppContext).setNeedShowRedPacketAnimator(wrapper.data.show_red_packet_tab);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ToggleEvent(true));
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

}
