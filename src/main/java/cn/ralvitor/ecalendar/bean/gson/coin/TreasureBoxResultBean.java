/*
 * Holds the parsed response for a timed box feature, made of nested plain objects with no logic.
 * The nested objects (group prompt, red packet, ad, word list) stay null unless set, while some
 * string fields start empty.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class TreasureBoxResultBean extends NetResponse{
    /**
     * Has no initializer, so callers must null-check it before reading nested values.
     */
    public TreasureBoxData data;


    public static class TreasureBoxData {
        public String open_box_toast = "";
        public Group group;
        public int checkin_days;
        public int next_box_seconds;

        public boolean can_open_box;
        public TreasureBoxRedPacket red_packet;
        public TreasureBoxAD ad;
        /**
         * Starts true rather than false, so a data object built without this value reads as
         * checked in.
         */
        public boolean has_checkin = true;
        public int reward_coin;

        public TreasureBoxHotWord hot_words;
    }

    public static class TreasureBoxAD{
        public int id;
        public String img;
        public String url;
    }

    public static class TreasureBoxRedPacket{
        public String btn_txt;
        public String content;
        public String relate_nid;
        public long relate_uid;
        public String relate_nick;
    }

    public static class Group{
        public String content = "";
        public String btn_text = "";
        public String btn_url = "";
    }

    public static class TreasureBoxHotWord{
        public String title;
        public String desc;
        public List<HotWord> words;
    }

    public static class HotWord{
        public int type;
        public String word = "";
        public String url = "";

    }
}
