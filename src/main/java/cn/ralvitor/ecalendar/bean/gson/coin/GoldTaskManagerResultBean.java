/*
 * Builds the coin task screen model from a JSONObject by hand with org.json. The constructor fills
 * two lists of task keys; parseJson then reads each top-level section only when its key is present
 * and passes nested objects to the nested beans' own parseJson methods. Daily and newcomer tasks
 * are kept only when their key is in the support list or starts with webview_ or url_action_, and
 * keys in the guide list set a video-guide flag. The newcomer red task is the one exception, kept
 * only while LoginHelper reports no login.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务管理
 */
public class GoldTaskManagerResultBean {
    /**
     * parseJson never reads this field, so it keeps whatever was assigned to it directly.
     */
    public int status;
    /**
     * Null until parseJson sees daily_task_list; it then holds only the tasks that pass the key
     * filter, in server order.
     */
    public ArrayList<TaskBean> daily_task_list;//日常任务列表
    /**
     * Null unless the box key is present; parseJson copies just five fields into it.
     */
    public TreasureBoxResultBean.TreasureBoxData box;//金币箱

    /**
     * Null until parseJson sees new_person_task_list; every bean added there has is_new_comer_task
     * set.
     */
    public ArrayList<TaskBean> new_person_task_list;//新手任务列表

    public GoldAccountBean gold_account;//金币账户信息

    /**
     * Still filled by parseJson whenever user_withdraw_list is present, with each element read as
     * text.
     */
    @Deprecated
    public ArrayList<String> user_withdraw_list;//实时提现数组

    public SignInSchedule sign_in_schedule;    //签到日历列表

    public InviteInfo invite_info;
    /**
     * Filled from the JSON key invite_activity_brief, not from a key matching this field's name.
     */
    public InviteActivity inviteActivity;//徒弟裂变活动
    /**
     * Unlike the other fields, parseJson always assigns this: optString gives an empty string when
     * income_tip is absent, replacing any earlier value.
     */
    @Deprecated
    public String income_tip;//总收入

    /**
     * Task keys the client can show; a task whose key is neither listed here nor prefixed webview_
     * or url_action_ is dropped, so a new kind of task shows up only after its key is added.
     */
    private ArrayList<String> supportKey = new ArrayList<>();
    /**
     * Keys whose tasks get hasVideoGuide set; all four are also in supportKey, so every flagged
     * task is also kept.
     */
    private ArrayList<String> guideKey;

    /**
     * Fills both key lists for each instance; parseJson reads them, so they must be filled before
     * any parsing.
     */
    public GoldTaskManagerResultBean() {
        supportKey.add("bind_wechat_public_account");
        supportKey.add("first_apprentice");
        supportKey.add("bind_phone");
        supportKey.add("bind_wechat");//绑定微信
        supportKey.add("bind_invitecode");
        supportKey.add("read_consult");
        supportKey.add("watch_video");//看视频赚金币
        supportKey.add("withdraw_alipay");
        supportKey.add("invite_apprentice");//邀请新人
        supportKey.add("shared_moments_apprentice");//分享红包雨邀请
        supportKey.add("shared_wechatgroup_apprentice");//分享红包雨邀请到微信群
        supportKey.add("click_shared_consult");//分享赚金币
        supportKey.add("news_search");//搜索赚金币
        supportKey.add("read_push_article");//推送文章阅读
        supportKey.add("contact_upload");//邀请微信好友
        supportKey.add("share_lizhi_care");//晒礼至
        supportKey.add("play_games_win_coins");//微信小游戏
        supportKey.add("excellent_comment");//精彩评论
        supportKey.add("excellent_post");//精彩动态
        supportKey.add("excellent_theme");//精彩话题
        supportKey.add("recall_friends");//召回好友
        supportKey.add("first_post");//首次发帖
        supportKey.add("view_poi_crew");//点亮城市 查看车票
        supportKey.add("newUser_reward");//活动签到领金币

        guideKey = new ArrayList<>();
        guideKey.add("news_search");//搜索赚金币
        guideKey.add("shared_moments_apprentice");//分享红包雨邀请
        guideKey.add("invite_apprentice");//邀请新人
        guideKey.add("read_consult");
    }

    /**
     * Expects a non-null object, and each present key must map to the JSON type read below,
     * because the optJSONObject and optJSONArray results are used without a null check. A section
     * is replaced only when its key exists, so parsing twice on one instance keeps sections that
     * the second JSON lacks.
     */
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject.has("box")) {
            JSONObject dataObj = jsonObject.optJSONObject("box");
            box = new TreasureBoxResultBean.TreasureBoxData();
            box.can_open_box = dataObj.optBoolean("can_open_box");
            box.next_box_seconds = dataObj.optInt("next_box_seconds");
            box.reward_coin = dataObj.optInt("reward_coin");
            box.checkin_days = dataObj.optInt("checkin_days");
            box.has_checkin = dataObj.optBoolean("has_checkin");
        }
        if (jsonObject.has("daily_task_list")) {
            daily_task_list = new ArrayList<>();
            JSONArray dataArray = jsonObject.optJSONArray("daily_task_list");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject taskObj = dataArray.optJSONObject(i);
                TaskBean bean = new TaskBean();
                bean.parseJson(taskObj);
                // The guide flag is set before the filter runs; with the current lists every
                // flagged key is also supported, so no flagged task is dropped.
                if (guideKey.contains(bean.task_key)) {//任务内容
                    bean.hasVideoGuide = true;
                }
                // task_key is non-null here because TaskBean.parseJson reads it with an
                // empty-string fallback, so startsWith cannot fail; an empty key fails all three
                // tests and is dropped. For example, webview_x passes on its prefix, while an
                // unlisted key with no such prefix is discarded.
                if (supportKey.contains(bean.task_key)
                        || bean.task_key.startsWith("webview_")
                        || bean.task_key.startsWith("url_action_")) {
                    daily_task_list.add(bean);
                }
            }
        }
        if (jsonObject.has("new_person_task_list")) {
            new_person_task_list = new ArrayList<>();
            JSONArray dataArray = jsonObject.optJSONArray("new_person_task_list");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject taskObj = dataArray.optJSONObject(i);
                TaskBean bean = new TaskBean();
                // Marks every bean from this list as a newcomer task; TaskBean.parseJson never
                // touches this flag, so setting it before parsing is enough.
                bean.is_new_comer_task = true;
                bean.parseJson(taskObj);
                if (guideKey.contains(bean.task_key)) {//任务内容
                    bean.hasVideoGuide = true;
                }
                // new_comer_red is not in supportKey, so it is kept only through this branch,
                // while logged out; when logged in it falls to the filter below and is dropped.
                // Every other key gets the same filter as daily tasks.
                if ("new_comer_red".equals(bean.task_key)
                        && !LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
                    new_person_task_list.add(bean);
                } else {
                    if (supportKey.contains(bean.task_key)
                            || bean.task_key.startsWith("webview_")
                            || bean.task_key.startsWith("url_action_")) {
                        new_person_task_list.add(bean);
                    }
                }
            }
        }
        if (jsonObject.has("gold_account")) {
            JSONObject dataObj = jsonObject.optJSONObject("gold_account");
            gold_account = new GoldAccountBean();
            gold_account.parseJson(dataObj);
        }
        if (jsonObject.has("user_withdraw_list")) {
            user_withdraw_list = new ArrayList<>();
            JSONArray dataArray = jsonObject.optJSONArray("user_withdraw_list");
            for (int i = 0; i < dataArray.length(); i++) {
                user_withdraw_list.add(dataArray.optString(i, ""));
            }
        }
        if (jsonObject.has("sign_in_schedule")) {
            JSONObject dataObj = jsonObject.optJSONObject("sign_in_schedule");
            sign_in_schedule = new SignInSchedule();
            sign_in_schedule.parseJson(dataObj);
        }
        if (jsonObject.has("invite_info")) {
            JSONObject dataObj = jsonObject.optJSONObject("invite_info");
            invite_info = new InviteInfo();
            invite_info.parseJson(dataObj);
        }
        if (jsonObject.has("invite_activity_brief")) {
            JSONObject dataObj = jsonObject.optJSONObject("invite_activity_brief");
            inviteActivity = new InviteActivity();
            inviteActivity.parseJson(dataObj);
        }

        // Assigned even when the key is missing, so after parsing this field is never null.
        income_tip = jsonObject.optString("income_tip");
    }

    /**
     * One task row; parseJson fills the server fields, while is_new_comer_task, hasVideoGuide,
     * flag and isOpened are never read from JSON and keep their defaults unless set from outside.
     */
    public static class TaskBean {
        /**
         * Filled only from the nested withdrawal_task object, so it stays 0 for tasks without one,
         * and so does timestamp.
         */
        public long task_id;
        public String task_key;
        public String name;
        public String desc;
        public String sub_title;//新人任务栏子标题
        public String button_title;//按钮的字段
        public int reward;//默认任务奖励的金币
        public String url;//网页跳转
        public String action_url;//动作动作
        public int icon;//任务icon
        public int status;//任务状态：“0--待完成”，“10--已完成待领取”，“20--已领取”
        public int type;//任务类型：（0：'连续性任务', 1: '一次性任务',2: '每日任务'）, //连续
        public int coin_status;//金币是否可用：1： 可用， 0：不可用
        public int accomplish_count;//已累计完成几次（连续任务）
        public int total_count;//连续最大可完成次数
        public int got_reward;//已领取奖励 type是2的时候。一次性任务奖金有可能日常增加的。新人任务该字段无返回
        public int progressing;//当前的任务进度别
        public int total_progress;//总任务进度
        public boolean is_new_comer_task = false;
        public int flag = 0;
        public long timestamp;
        public boolean isOpened = false;
        public boolean hasVideoGuide = false;//是否有视频指南

        /**
         * Missing strings become empty strings and missing numbers become 0, so the string fields
         * are never null after this runs.
         */
        public void parseJson(JSONObject jsonObject) {
            accomplish_count = jsonObject.optInt("accomplish_count");
            button_title = jsonObject.optString("button_title", "");
            coin_status = jsonObject.optInt("coin_status");
            desc = jsonObject.optString("desc", "");
            icon = jsonObject.optInt("icon");
            name = jsonObject.optString("name", "");
            reward = jsonObject.optInt("reward");
            status = jsonObject.optInt("status");
            task_key = jsonObject.optString("task_key", "");
            action_url = jsonObject.optString("action_url", "");
            total_count = jsonObject.optInt("total_count");
            type = jsonObject.optInt("type");
            url = jsonObject.optString("url", "");
            progressing = jsonObject.optInt("progressing");
            total_progress = jsonObject.optInt("total_progress");
            got_reward = jsonObject.optInt("got_reward");
            sub_title = jsonObject.optString("sub_title");

            // withdrawal_task is optional, but when present it must be an object, since its
            // optJSONObject result is used directly.
            if (jsonObject.has("withdrawal_task")) {
                JSONObject task = jsonObject.optJSONObject("withdrawal_task");
                task_id = task.optLong("task_id");
                timestamp = task.optLong("timestamp");
            }
        }
    }

    /**
     * Gold counts are ints while money amounts stay strings; missing keys give 0 and empty
     * strings.
     */
    public static class GoldAccountBean {
        public int today_gold;//今日赚金币
        public int total_gold;//总金币数
        public String money_balance;//零钱余额
        public String total_money_income;//总收入

        public void parseJson(JSONObject jsonObject) {
            today_gold = jsonObject.optInt("today_gold");
            total_gold = jsonObject.optInt("total_gold");
            money_balance = jsonObject.optString("money_balance");
            total_money_income = jsonObject.optString("total_money_income");
        }
    }

    /**
     * One calendar day; SignInSchedule uses it both for each entry in days and for the single
     * today object.
     */
    public static class DaySchedule {
        public int date;
        public int checked;//0 未签到 1 已签到
        public int amount;
        public int continue_days;
        public int tomorrow_amount;
        public String title;

        public void parseJson(JSONObject jsonObject) {
            amount = jsonObject.optInt("amount");
            checked = jsonObject.optInt("checked");
            continue_days = jsonObject.optInt("continue_days");
            date = jsonObject.optInt("date");
            title = jsonObject.optString("title", "");
            tomorrow_amount = jsonObject.optInt("tomorrow_amount");
        }
    }

    /**
     * days and today stay null unless their keys are present, so callers must check both; days
     * keeps server order with no sorting or merging of duplicates, and each item must be an
     * object.
     */
    public static class SignInSchedule {
        public ArrayList<DaySchedule> days;
        public DaySchedule today;

        public void parseJson(JSONObject jsonObject) {
            if (jsonObject.has("days")) {
                days = new ArrayList<>();
                JSONArray dataArray = jsonObject.optJSONArray("days");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject day = dataArray.optJSONObject(i);
                    DaySchedule ds = new DaySchedule();
                    ds.parseJson(day);
                    days.add(ds);
                }
            }
            if (jsonObject.has("today")) {
                JSONObject day = jsonObject.optJSONObject("today");
                today = new DaySchedule();
                today.parseJson(day);
            }
        }
    }

    // 邀请奖励活动
    public static class InviteActivity {
        public String desc;
        public String image_url;
        public String jump_url;
        public int join;
        /**
         * The 0 default does not survive parseJson, which always overwrites it; optDouble yields
         * NaN when reward is absent, so a missing reward reads as NaN rather than 0.
         */
        public double reward = 0;
        public long expire_time;

        public void parseJson(JSONObject jsonObject) {
            image_url = jsonObject.optString("image_url");
            jump_url = jsonObject.optString("jump_url");
            desc = jsonObject.optString("desc");
            join = jsonObject.optInt("join");
            reward = jsonObject.optDouble("reward");
            expire_time = jsonObject.optLong("expire_time");
        }

    }

    /**
     * invite_code is overwritten by parseJson, and optString gives an empty string when it is
     * absent; notices stays null unless its key is present, and non-string items in it are stored
     * as text.
     */
    public static class InviteInfo {
        public String invite_code = "";
        public int friend_num;//徒弟数量
        public int today_profit;
        public ArrayList<String> notices;

        public void parseJson(JSONObject jsonObject) {
            friend_num = jsonObject.optInt("friend_num");
            invite_code = jsonObject.optString("invite_code");
            today_profit = jsonObject.optInt("today_profit");
            if (jsonObject.has("notices")) {
                notices = new ArrayList<>();
                JSONArray dataArray = jsonObject.optJSONArray("notices");
                for (int i = 0; i < dataArray.length(); i++) {
                    notices.add(dataArray.optString(i, ""));
                }
            }
        }
    }
}
