/*
 * Network response for a sign-in and task page. Data groups a box timer task, a popup description,
 * a check-in period, a list of chat rooms and a list of task cards. The check-in period has
 * today's details and per-day entries. Nothing here is preinitialized: data and every nested
 * object or list start as null, so readers must check each level before use.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class MySignTaskResponseBean extends NetResponse {
    public Data data;

    public static class Data {
        public BoxTask box_task;
        public SignOnPop sign_on_pop;
        public CheckInPeriod check_in_period;
        public ArrayList<ChatRoom> chat_rooms;
        public ArrayList<TaskCard> task_cards;
    }

    public static class BoxTask {
        public boolean can_open_box;
        /**
         * A plain int count of seconds, zero when the response omits it.
         */
        public int next_box_seconds;
        public int reward_coin;
        public int checkin_days;
        public boolean has_checkin;
    }

    public static class SignOnPop {
        public String layout;
        /**
         * The date is kept as an int here, while id and invite_code are longs.
         */
        public int date;
        public String img;
        public String title;
        public String share_text;
        public long invite_code;
        public String guide_text;
        public String guide_url;
        public String img_text;
        public String btn_text;
        public String btn_url;
        public String btn_desc;
        public long id;
    }

    public static class CheckInPeriod {
        /**
         * Today uses its own richer class with reward and share counters, while days holds the
         * plain per-day entries.
         */
        public Today today;
        public ArrayList<Day> days;
    }

    public static class Day {
        public int date;
        public String icon;
        public String title;
        public int amount;
        public int checked;
        /**
         * A boolean flag picks out the current entry within days, while checked is an int.
         */
        public boolean today;
    }

    public static class Today {
        public int date;
        public String title;
        public int amount;
        public int checked;
        public int continue_days;
        public int tomorrow_amount;
        public int video_times;
        public int share_times;
        public int reward_video_gold;
        public int share_gold;
    }

    public static class ChatRoom {
        public long item_id;
        public long post_id;
        public String title;
        public String img;
        public String tips;
        public int online_num;
        public int join_num;
        public String desc;
        public String content_model;
    }

    public static class TaskCard {
        public long id;
        /**
         * 整型，0新手任务，1基础任务，2成就任务
         */
        public int type;
        /**
         * Card text, label and button fields may each be null when absent from the response.
         */
        public String title;
        public String desc;
        public ArrayList<String> label;
        public String icon;
        public String btn_text;
        public boolean btn_disable;
        public String btn_url;
        /**
         * A list of string lists, so each row can have a different length.
         */
        public ArrayList<ArrayList<String>> prompt;
        public String content_model;
    }
}
