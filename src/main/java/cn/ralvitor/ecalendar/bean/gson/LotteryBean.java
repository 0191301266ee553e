package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.bean.gson.chat.ActivityBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsFromBean;

/**
 * Lottery draw result with reward text, uuid, coin amount, combo count, chat id, and advertising
 * fields.
 */
public class LotteryBean {
    /**
     * reward_text : 恭喜您抽中7638金豆
     */

    public String reward_text = "";
    public String uuid = "";

    public int coin;

    /**
     * 增加连击功能
     */
    public int send_commbo;

    public long chatId;

    /**
     * 是否广告
     */
    public int is_advert;

    /**
     * 是否全麦广告
     */
    public int is_all;

    /**
     * 广告跳转链接
     */
    public String chat_text = "";

    /**
     * 用户主动触发
     */
    public AdsFromBean ad_from_user = new AdsFromBean();

    /**
     * 链接
     */
    public String tips = "";
    /**
     * This is the only nested object without a default, so word_source may be null while
     * ad_from_user starts as an empty AdsFromBean.
     */
    public ActivityBean word_source;

    /**
     * Only is_advert equal to 1 counts as an ad; 0, 2 or any other value returns false.
     */
    public boolean isAds() {
        return is_advert == 1;
    }

}
