/*
 * One statistics entry with image, title, time, status, tag, type and gold amount, plus a list of
 * InfoBean lines and a local expand flag.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.List;

public class StatisticsBean {
    public long id;
    public int origin;
    public ImageBean image;
    public String title;
    public long time;
    public int status;
    public TagBean tag;
    public int type;
    public long gold_amount;
    public List<InfoBean> info;

    /**
     * Starts false; nothing in this class changes it.
     */
    public boolean mExpand = false;

    public static class ImageBean {
        public int width;
        public int height;
        public String url;
    }

    public static class TagBean {
        public String name;
        public long create_time;
        public int status;
        public String color;
        public int id;
        public int priority;
        public long update_time;
    }

    public static class InfoBean {
        public int number;
        /**
         * Starts at -1, so a line whose gold is never set can be told apart from one with 0.
         */
        public int gold = -1;
        public String title;
    }
}
