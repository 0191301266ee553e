/*
 * Holds one banner entry belonging to a circle, with its action type, link, text, sort order, post
 * count and an optional image URL, and fills itself from a JSON object with snake_case keys.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class CircleBannerBean {
    public int actionId;            //bannerId
    public String actionType;       //跳转类型
    public String actionUrl;        //跳转链接
    public String title;            //标题
    public String desc;             //描述
    public int circleId;
    public int sort;
    public int postCount;
    public CircleImageBean image;

    public static class CircleImageBean{
        public String url;
    }

    /**
     * Null json returns at once. The opt getters give 0 or "" for missing keys instead of
     * throwing. image is only replaced when "image" is present as an object; otherwise it keeps
     * its previous value, which is null on a new bean.
     */
    public void fromJson(JSONObject json){
        if(null == json){
            return;
        }
        try{
            actionId = json.optInt("id");
            actionType = json.optString("action_type");
            actionUrl = json.optString("action_url");
            title = json.optString("title");
            desc = json.optString("desc");
            circleId = json.optInt("circle_id");
            sort = json.optInt("sort");
            postCount = json.optInt("post_count");

            JSONObject object = json.optJSONObject("image");
            if(null != object){
                image = new CircleImageBean();
                image.url = object.optString("url");
            }
        }catch (Exception e){
        }
    }
}
