/*
 * Network response grouping banner lists by placement slot, plus popup groups that each hold a
 * location, a daily limit and a list of PopupBean entries. data and every slot list start null, so
 * a slot missing from the response reads as null rather than as an empty list.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

/**
 *我的页面 任务栏 右侧banner
 */
public class MyTaskBannerBean extends NetResponse{
    public BannerDataBean data;

    public static class BannerDataBean {
        public List<BannerBean> home_tab_headline_icon;//头条feeds流
        public List<BannerBean> mine_tab_notice;//通知
        public List<BannerBean> mine_tab_invite_code_right;//邀请码右侧
        public List<BannerBean> mine_tab_invite_code;
        public List<BannerBean> app_bottom_tab_ad; //APP底部广告位banner
        public List<BannerBean> chat_tab_notice;
        public List<BannerBean> chat_tab_communicate_notice;
        public List<BannerBean> mine_tab_ad_icon;//我的活动banner
        public List<BannerBean> poi_group_chat_draw_prize;//我的抽奖banner
        public List<BannerBean> search_icon;
        public List<BannerBean> search_text;
        public List<BannerBean> home_tab_notice;
        public List<BannerBean> mine_tab_banner;
        public List<PopupListBean> popup;
    }

    public static class BannerBean {
        public int id;
        public String title;
        public String url;
        public boolean can_close = false;//是否展示关闭按钮，0  false 不展示，1 true展示
        public boolean need_login = false;//是否需要登录，false 未登录，true 已登录
        public int layout;//图片或文字布局  1图文  2图片 3文字
        public String source; //来源
        /**
         * Starts as an empty list, so it is non-null even when no images are given.
         */
        public List<String> images_list = new ArrayList<>();//文字布局有值
    }

    public static class PopupListBean {

        /**
         * location and popups start non-null, empty string and empty list, on a bean built without
         * input.
         */
        public String location = "";
        public int daily_limit;
        public List<PopupBean> popups = new ArrayList<>();
    }
}
