/*
 * Network response listing past activities, with a hasNext flag for paging. Each ActiveBean holds
 * an id, several text fields, join and user counts, and a status string.
 */
package cn.ralvitor.ecalendar.bean.net;

import android.support.annotation.StringDef;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 功能：往期活动列表数据结构
 */


public class HistoryActiveRespBean extends NetResponse {
    public static final String UP = "UP";
    public static final String DOWN = "DOWN";

    /**
     * Source-only StringDef that limits annotated strings to UP or DOWN for lint checks. It is not
     * enforced at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({UP, DOWN})
    @interface ActiveStatus {

    }
    public ArrayList<ActiveBean> data = new ArrayList<>();
    /**
     * False by default, so a response without the flag reads as the last page.
     */
    public boolean hasNext = false;

    public static class ActiveBean {
        public long id;
        public String title;
        public String image;
        public String desc;
        public String content;
        public long create_time;
        public long post_count;
        public int join_count;
        public int user_count;
        public String status;
    }
}
