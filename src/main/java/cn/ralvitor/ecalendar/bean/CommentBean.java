/*
 * Parses one comment from a JSON object into flat fields: author, reply target, counters, image
 * URLs, and nested replies that are parsed recursively with the same method. The creation time is
 * turned into display text through CommonUtils.formatRelativeTime. Group, level and medal data
 * come from "extendJson", a string that itself holds JSON and is parsed separately.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.ralvitor.ecalendar.manager.CommonUtils;

public class CommentBean {
    public int commentId = 0;                    //评论id
    public String avatar = "";                    //用户头像
    public String nick = "";                    //笔友名
    public String replyNick = "";                    //回复给
    public String content = "";                    //评论内容
    public String createTime = "";                    //评论时间
    public String address = "";                    //位置
    public String displayAddress = ""; //显示的位置
    public String userKey = "";                    //用户key

    public int own = 0;                        //是否是自身
    public int hasPraised = 0;                    //是否被点赞
    public int praiseNum = 0;                    //点赞数
    public int isExcellent = 0;                    //是否精选
    public int replyToId = 0;                //评论回复别人的评论的ID

    public String lastUserNick = "";
    public String lastUserAvatar = "";
    /**
     * fromJson appends to imageUrls and subList without clearing them, so calling it twice on one
     * bean adds each entry again.
     */
    public ArrayList<String> imageUrls = new ArrayList<>();            //图片地址列表
    public ArrayList<CommentBean> subList = new ArrayList<>();        //楼中楼
    /**
     * Taken as given by the server, not derived from subList's size.
     */
    public int subListCount = 0;//楼中楼条数

    public int postId; //帖子id
    public String groupId;
    public String groupName;
    public String levelIcon;
    public String level;
    public String medalIcon;
    public String medalName;

    /**
     * json must not be null, because the first optInt call would throw NullPointerException. Keys
     * missing from json set their fields to 0 or "", except that the user, reply_to and extendJson
     * groups only overwrite fields when those parts are present.
     */
    public void fromJson(JSONObject json) {
        commentId = json.optInt("id", 0);
        JSONObject user = json.optJSONObject("user");
        if (null != user) {
            avatar = user.optString("avatar", "");
            nick = user.optString("nick", "");
            lastUserNick = user.optString("last_user_nick", "");
            lastUserAvatar = user.optString("last_user_avatar", "");
            userKey = user.optString("userKey");
        }

        JSONObject replyTo = json.optJSONObject("reply_to");
        if (replyTo != null) {
            replyNick = replyTo.optString("reply2comments_nick", "");
            replyToId = replyTo.optInt("reply2comments_id");
        }

        content = json.optString("content", "");
        // A missing create_time passes 0 to formatRelativeTime.
        createTime = CommonUtils.formatRelativeTime(json.optLong("create_time", 0));
        own = json.optInt("own", 0);
        hasPraised = json.optInt("has_praised", 0);
        praiseNum = json.optInt("praise_num", 0);
        isExcellent = json.optInt("is_excellent", 0);

        JSONArray imgs = json.optJSONArray("imgs");
        if (null != imgs && imgs.length() > 0) {
            for (int i = 0; i < imgs.length(); i++) {
                imageUrls.add(imgs.optString(i));
            }
        }
        address = json.optString("address");
        displayAddress = json.optString("display_address");
        postId = json.optInt("post_id");

        // Each nested object goes through this same method, so a reply may carry its own subList.
        // Non-object array entries are skipped.
        subListCount = json.optInt("subListCount");
        JSONArray array = json.optJSONArray("subList");
        if(null != array && array.length() > 0){
            for(int i = 0; i < array.length(); i++){
                JSONObject object = array.optJSONObject(i);
                if(null != object) {
                    CommentBean bean = new CommentBean();
                    bean.fromJson(object);
                    subList.add(bean);
                }
            }
        }

        // extendJson is a string holding JSON. When it is malformed, new JSONObject throws before
        // any assignment, so groupName, groupId, level and medal fields stay as they were (null on
        // a new bean).
        String extendJson = json.optString("extendJson");
        if (!TextUtils.isEmpty(extendJson)) {
            try {
                JSONObject exJson = new JSONObject(extendJson);
                groupName = exJson.optString("group_name");
                groupId = exJson.optString("group_id");
                JSONObject honour = exJson.optJSONObject("honour");
                if (honour != null) {
                    JSONObject aidPoint = honour.optJSONObject("aid_point");
                    if (aidPoint != null) {
                        level = aidPoint.optString("current_lv");
                        levelIcon = aidPoint.optString("current_lv_icon");
                    }
                    JSONObject medal = honour.optJSONObject("medal");
                    if (medal != null) {
                        medalName = medal.optString("in_ware_name");
                        medalIcon = medal.optString("in_ware_icon");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
