/*
 * Network response holding app-wide start-up settings: feature switches, FAQ and description text,
 * gift definitions, ad counts and chat room options, with small nested beans for the structured
 * parts. Only some fields have defaults; dsp_setting, tip_gifts, tip_news_chat, chatroom, robot,
 * post_coin_circle_url and most of the string lists start null, so readers must check them.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.bean.gson.chat.SkillLinkAttachmentBean;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class InitInfoBean extends NetResponse {

    /**
     * Starts non-null, so reading data on a bean built without input gives these defaults rather
     * than a null.
     */
    public InitInfoDataBean data = new InitInfoDataBean();

    public static class InitInfoDataBean {
        public List<CoinPopupFAQ> coin_popup_faq = new ArrayList<>();//金币提现的问题列表，标题+描述
        public DSPSetting dsp_setting;
        public List<AppreciateGift> tip_gifts;
        public String invite_code = "";//重要：口令接口使用的邀请码
        public String excellent_comment_desc = "";
        public List<SkillLinkAttachmentBean> skill_lnks = new ArrayList<>();
        public int group_push = 0;//1: 打开, 0: 关闭
        public String poi_type = "";
        /**
         * Held as a string, so it must be compared with text values such as "1", not with ints.
         */
        public String crosser = "";//1: 跨省, 0: 未知
        public boolean switch_user_dist = true;
        public MessageChatRoomAtmosphere chatroom_atmosphere = new MessageChatRoomAtmosphere();
        /**
         * Defaults to off with -1, while forum_chat and headline_top_weather_switch default to on
         * with 1.
         */
        public int switch_bullerier = -1;//爆灯 点赞和评论的开关 1开 -1关
        public int forum_chat = 1;//城市频道切换开关 1开 0关
        public TipNewsChatBean tip_news_chat;
        public int headline_top_weather_switch = 1;//顶部天气 1开 0关
        public List<String> tm_illustrate;//帮我写帖子说明
        public List<String> post_shop_entrance_hide;//移动分类  帖子跳转开关 1开 0关
        public List<String> forum_hide;// 论坛tab 控制 1关闭 0开启
        public List<String> poi_say_hello;//城市打招呼开关：1.我想在此城市生活 2.我在此城市待的是否开心
        public String user_firstpost_task_desc = "";//首次发帖任务描述
        public int video;//视频开关
        public int vertical_video;//是否显示预留两条竖屏视频
        public int poi_radius;//所有城市的 范围
        public List<String> aid_remind;//说明文案展示，资讯帖子展示标记（“热”），游记帖子展示路书地图标记
        public int gray_group_code;//智能搜索城市群内开关 0人群属性分组 1城市分组 2不需要分组
        public int gif_search;//表情包弹窗搜索功能 1 开启
        public List<NotFoundDetect> notfound_detect;//无版本+不配置都显示
        public int article;//评论点赞后自动收藏为资讯
        public boolean switch_gis_group;//推荐分组功能开关
        public boolean in_poi;//是否有任意城市
        public String wx_official_account = "";//微信公众号
        public MessageChatRoomBean chatroom;
        public String post_coin_circle_url;
        public boolean show_daily_note;
        public RobotNoticeBean robot;
    }

    public static class RobotNoticeBean {
        public String robot_tip_in_members;
    }

    public static class TipNewsChatBean {
        public List<String> msg_types;
        public int text_len;
    }

    public static class CoinPopupFAQ {
        public String title = "";
        public String desc = "";
    }

    public static class DSPSetting {
        /**
         * These defaults of 5 and 2 apply only to a DSPSetting built without those values;
         * dsp_setting itself starts null.
         */
        public int load_num = 5;//广告拉取数量
        public int show_times = 2;//展示次数
    }

    public static class AppreciateGift {
        public String id = "";
        public String money = "";//面值
        public String name = "";
        public String flow_img = "";//缩略图
        public String detail_img = "";//详情图
        /**
         * The cost in gold is an int, while money above is kept as a string.
         */
        public int gold;//所需金币数量
        public boolean use_money;//是否限定金额
    }

    public static class NotFoundDetect {
        public String url = "";//地址
        public String text = "";//文字
    }
}
