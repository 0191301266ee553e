/*
 * Card of neighbour entries: a title with a preset default, a content model, a layout number, and
 * a list of NativeInfoBean people. Each person has a name, avatar, photo, ids, a focus flag and
 * content.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.List;

public class PoiCardBean {

    /**
     * 标题
     */
    public String title = "\u8fd9\u4e9b\u90bb\u5c45\u548c\u4f60\u5728\u4e00\u4e2a\u5c0f\u533a";
    public String content_model = "";
    public int layout;
    /**
     * native_info has no default, so it is null until assigned.
     */
    public List<NativeInfoBean> native_info;

    public static class NativeInfoBean {

        /**
         * 邻居昵称
         */
        public String name = "";
        /**
         * 邻居头像
         */
        public String avatar = "";
        public String photo = "";
        public long uid;
        /**
         * 是否已经关注 0 未关注 1 已关注
         */
        public int focus;
        /**
         * 邻居内容
         */
        public String content = "";

        public long id;
        public String user_key = "";

    }

}
