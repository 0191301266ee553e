/*
 * Holds a named list of topic tags and converts it to and from JSON through the shared Gson
 * instance.
 */
package cn.ralvitor.ecalendar.tools.life;

import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.utils.GsonHelper;

import java.util.ArrayList;

public class TopicListBean {
    public String name;
    public ArrayList<Life_ItemBean.TagInfo> items;

    /**
     * Returns null when parsing throws, after printing the stack trace.
     */
    public static TopicListBean parseJson(String json) {
        TopicListBean item = null;
        try {
            item = GsonHelper.getGson().fromJson(json, TopicListBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }


    public static String toJsonString(TopicListBean item) {
        return GsonHelper.getGson().toJson(item);
    }
}
