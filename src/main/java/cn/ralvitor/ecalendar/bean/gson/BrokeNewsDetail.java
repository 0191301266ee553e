/*
 * Detail record of one tip, holding its author, text, counters, status fields, and an optional
 * video, tag and images. The strings start as empty text, but video, tag and images start null and
 * need a check before use.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.List;

/**
 * 描述：爆料详情的bean
 */

public class BrokeNewsDetail {

    public long id;
    public String author = "";
    public String avatar = "";
    public String source = "";

    public long click_times;
    public long report_times;
    /**
     * has_useful is a long while has_useless is an int, so code that compares or copies them must
     * handle both types.
     */
    public long has_useful;
    public long useful_times;

    public int has_useless;
    public long useless_times;

    public long create_time;

    public String title = "";
    public String content = "";

    public long forward_times;

    public String share_url = "";

    public int status;

    public String content_model = "";

    public int origin;

    public int has_report;

    public int type;

    public long uid;

    public VideoBean video;

    public TagBean tag;

    public List<ImagesBean> images;

    public static class ImagesBean {
        public String url = "";
        public int width;
        public int height;
    }

    public static class TagBean {
        public long id;
        public String name = "";
        public int priority;
        public String color = "";
        public long create_time;
        public long update_time;
        public int status;
    }

    public static class VideoBean {
        public String url = "";
        public int width;
        public int height;
        public int time;
    }
}
