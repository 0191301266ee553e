/*
 * Holds a response payload of forward groups and tags, plus a Media type with remote image urls
 * and local video paths. Response starts with two empty lists, so a newly built Response can be
 * iterated without a null check.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class PublishInfoBean extends NetResponse {

    public Response data;

    public static class Response {
        public List<ForwardGroup> groups = new ArrayList<>();
        public List<Tag> tags = new ArrayList<>();
    }

    public static class ForwardGroup {
        public String avatar = "";
        public String forward_id = "";
        public String id = "";
        public String name = "";
        public String remote_id = "";
        /**
         * type has no default and stays null unless set, while the string fields above start
         * empty.
         */
        public String type;
        public int status;
    }

    public static class Tag {
        public String id = "";
        public String name = "";
        public String color = "";
        public long create_time;
        public int priority;
        public int status;
        public long update_time;


    }

    /**
     * IMAGE and VIDEO here are 2 and 1, not the values PublishParams uses, where VIDEO is 3.
     */
    public static class Media {

        public final static int IMAGE = 2;
        public final static int VIDEO = 1;

        public int height;
        public int width;
        public int mediaType;
        public int time;
        public int url;
        //图片及封面图片的网络url
        public List<String> images;
        //本地视频路径
        public String videoPath;
        //本地视频封面图路径
        public String videoFramePath;
    }
}
