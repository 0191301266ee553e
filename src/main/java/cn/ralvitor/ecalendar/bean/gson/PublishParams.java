/*
 * Builds the body for publishing a post: title and content, a content type, target groups, a tag
 * and media. Group and Tag can be filled from their PublishInfoBean counterparts through the
 * copying constructors or setters, so choices taken from a PublishInfoBean response carry straight
 * into these params.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.bean.gson.search.BaseGsonBean;

import java.util.List;

public class PublishParams extends BaseGsonBean {

    public final static int TEXT = 1;
    public final static int IMAGE = 2;
    public final static int VIDEO = 3;
    public final static int RECH_TEXT = 4;
    public final static int EXT_URL = 5;

    public String content = "";
    public String title = "";

    /**
     * Defaults to TEXT, so a post whose type is never set goes out as type 1.
     */
    public int type = TEXT;
    public String user_name = "";
    public String uid = "";
    public List<Group> groups;
    public Tag tag;
    public List<Media> images;
    public Media video;

    public static class Group {
        public String avatar = "";
        public String id = "";
        public String name = "";
        public String remote_id = "";
        public String type = "";
        public String type_enum = "";

        public Group(PublishInfoBean.ForwardGroup list) {
            setGroup(list);
        }

        public Group() {
            super();
        }

        /**
         * The source type goes into type_enum, leaving type at its empty default; forward_id and
         * status are not copied. A null argument throws NullPointerException.
         */
        public void setGroup(PublishInfoBean.ForwardGroup list) {
            this.avatar = list.avatar;
            this.id = list.id;
            this.name = list.name;
            this.remote_id = list.remote_id;
            this.type_enum = list.type;
        }
    }

    public static class Tag {
        public String color = "";
        public long create_time;
        public String id = "";
        public String name = "";
        public int priority;
        public int status;
        public long update_time;

        public Tag() {
            super();
        }

        public Tag(PublishInfoBean.Tag tag) {
            setTag(tag);
        }

        /**
         * Copies all seven tag fields one to one; a null argument throws NullPointerException.
         */
        public void setTag(PublishInfoBean.Tag tag) {
            this.color = tag.color;
            this.create_time = tag.create_time;
            this.id = tag.id;
            this.name = tag.name;
            this.priority = tag.priority;
            this.status = tag.status;
            this.update_time = tag.update_time;
        }
    }

    public static class Media {
        public int time;
        public String height;
        public String url = "";
        public String width;
    }
}
