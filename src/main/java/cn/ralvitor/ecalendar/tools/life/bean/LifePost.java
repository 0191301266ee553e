/*
 * Parses a feed post from a server JSON object into public fields, and keeps that object so later
 * edits can be written back. json2Bean fills the fields in an order that matters: type, title,
 * summary and content are read before getShowContent builds content_text, and create_time is read
 * before the relative time strings. It returns null for a null object and for any type other than
 * RTEXT, PHOTO or EXT_URL. updateAttentionStatus and refreshObjectData push changed follow state,
 * counts and praise users back into the stored object, keeping the raw JSON in step with the
 * fields.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.FeedInteraction;
import cn.ralvitor.ecalendar.bean.gson.FishActivityBeanExtend;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifePost {
    public long tid = 0;
    public String user_icon = "";
    public String user_nick = "";
    public String last_action_user_nick = "";
    public String last_action_user_icon = "";
    public String last_action = "";
    public String userKey = "";
    /**
     * -1 stays when the post has no user object or the user lacks sex.
     */
    public int sex = -1;
    public String cover = "";
    public int cover_width = 0;
    public int cover_height = 0;
    public String content = "";
    public String title = "";
    public String summary = "";
    public int highlight = 0;
    public int is_excellent = 0;
    public String display_address = "";
    public FishActivityBeanExtend acti = null;
    /**
     * Null until json2Bean builds it from the shown content.
     */
    public ArrayList<CharSequence> content_text = null;
    public String share_link = "";
    public String go_out = "";
    public String time = "";
    public ArrayList<String> images = new ArrayList<>();
    public int is_liked = 0;
    public int is_unliked = 0;
    public int num_like = 0;
    public int num_unlike = 0;
    public int num_comment = 0;
    public int is_my_post = 0;
    public int gdt_display = 0;
    public int collectNum = 0;
    public int isCollect = 0;
    public String type = "PHOTO";
    public String callbackData = "";
    public int is_anchor = 0;
    public boolean isForbiden = false;
    public String content_model = "";
    public String groupName;
    public String groupId;
    public int num_share;
    public String circle_id = "";
    public String circle_name = "";
    public int is_city_circle;
    /**
     * Stays -1 only when there is no user object; a user without status gives 0.
     */
    public int attention_status = -1;
    public boolean isVip = false;
    public boolean isDaren = false;
    public LifeShareJsonBean shareJsonBean;
    public JSONObject object;
    public FeedInteraction lifeTimeMainBgBean;
    public long last_timeline;
    public boolean isFromLifeCircle = true;
    public boolean canShare;
    public int tipGoldCount;
    public ArrayList<PraiseBean> praiseList = new ArrayList<>();
    public ArrayList<String> tag_images = new ArrayList<>();

    public static LifePost json2Bean(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        LifePost bean = new LifePost();

        // extendJson is a JSON string nested inside the object; a malformed one only leaves
        // groupName and groupId null.
        String extendJson = obj.optString("extendJson");
        if (!TextUtils.isEmpty(extendJson)) {
            try {
                JSONObject extendObj = new JSONObject(extendJson);
                bean.groupName = extendObj.optString("group_name");
                bean.groupId = extendObj.optString("group_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        bean.tid = obj.optLong("id", 0);
        // A missing type reads as "" and fails the check below, so posts without a type are
        // dropped despite the field default of "PHOTO".
        bean.type = obj.optString("type", "");
        bean.title = obj.optString("title", "");
        bean.content = obj.optString("content", "");
        bean.summary = obj.optString("summary", "");
        bean.tipGoldCount = obj.optInt("tip_gold_count");
        // Sharing is allowed unless share_status is present and 0; a missing key counts as 1.
        bean.canShare = obj.optInt("share_status", 1) != 0;
        // Rejection comes after the text fields are read, so that work is discarded for
        // unsupported types.
        if (!bean.type.equals("RTEXT") && !bean.type.equals("PHOTO") && !bean.type.equals("EXT_URL")) {
            return null;
        }
        //点赞用户信息
        JSONArray likeList = obj.optJSONArray("praise_list");
        if (likeList != null && likeList.length() > 0) {
            // A bad entry stops the loop but keeps the users already added; for example, a failure
            // at index 2 leaves entries 0 and 1.
            for (int i = 0, length = likeList.length(); i < length; i++) {
                try {
                    JSONObject likeObj = likeList.getJSONObject(i);
                    PraiseBean likeBean = new PraiseBean();
                    likeBean.parseJson(likeObj);
                    bean.praiseList.add(likeBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        //标签列表
        JSONArray tagList = obj.optJSONArray("tag_images");
        if (tagList != null && tagList.length() > 0) {
            for (int i = 0; i < tagList.length(); i++) {
                // optString turns an empty slot into "" rather than skipping it, so the list keeps
                // the array's length.
                bean.tag_images.add(tagList.optString(i));
            }
        }

        JSONObject user = obj.optJSONObject("user");
        if (user != null) {
            bean.user_icon = user.optString("avatar", "");
            bean.user_nick = user.optString("nick", "");
            // A non-empty camel-case userKey wins; otherwise user_key is used, and "" if neither
            // exists.
            if (TextUtils.isEmpty(user.optString("userKey", ""))) {
                bean.userKey = user.optString("user_key", "");
            } else {
                bean.userKey = user.optString("userKey", "");
            }
            bean.sex = user.optInt("sex", -1);
            bean.last_action_user_nick = user.optString("last_user_nick", "");
            bean.last_action_user_icon = user.optString("last_user_avatar", "");
            bean.last_action = user.optString("last_user_tag", "");
            bean.attention_status = user.optInt("status");
            bean.isVip = user.optInt("vip_status", 0) == 1;
            bean.isDaren = user.optInt("expert_status", 0) == 1;
        }
        JSONObject thumbImg = obj.optJSONObject("cover");
        if (thumbImg != null) {
            bean.cover = thumbImg.optString("url", "");
            bean.cover_width = thumbImg.optInt("width");
            bean.cover_height = thumbImg.optInt("height");
        }

        String imgsString = obj.optString("attachment_address", "");
        if (!TextUtils.isEmpty(imgsString)) {
            try {
                // attachment_address is itself a JSON string holding an img array. A missing array
                // adds nothing, and a failing entry stops the loop while keeping earlier images.
                JSONObject imgsObj = new JSONObject(imgsString);
                JSONArray imgsArr = imgsObj.optJSONArray("img");
                int imgsLen = imgsArr != null ? imgsArr.length() : 0;

                for (int i = 0; i < imgsLen; i++) {
                    bean.images.add(imgsArr.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String actiStr = obj.optString("active_json", "");
        if (!TextUtils.isEmpty(actiStr)) {
            bean.acti = JsonUtils.getGson().fromJson(actiStr, FishActivityBeanExtend.class);
        }

        bean.is_excellent = obj.optInt("is_excellent", 0);
        bean.highlight = obj.optInt("highlight", 0);
        bean.share_link = obj.optString("share_link", "");
        bean.isForbiden = obj.optBoolean("isForbiden");
        bean.go_out = obj.optString("go_out", "");
        bean.is_liked = obj.optInt("is_like", 0);
        bean.is_unliked = obj.optInt("is_unlike", 0);
        //发贴时间
        bean.last_timeline = obj.optLong("create_time", 0);
        bean.display_address = obj.optString("display_address", "");
        //显示相对时间
        bean.time = CommonUtils.formatRelativeTime(bean.last_timeline);
        //生成话题datalist
        bean.content_text = PostInteractionManager.buildTopicSpansForText(bean.getShowContent(), bean.go_out, true);

        JSONObject stats = obj.optJSONObject("stats");
        if (stats != null) {
            bean.num_like = stats.optInt("like", 0);
            bean.num_unlike = stats.optInt("unlike", 0);
            bean.num_share = stats.optInt("share", 0);
            bean.num_comment = stats.optInt("comments", 0);
            bean.collectNum = stats.optInt("collectNum", 0);
            bean.isCollect = stats.optInt("isCollect", 0);
        }
        // For source_type 0 with no last_user_tag, last_action falls back to the post's relative
        // time; a missing source_type reads as -1 and skips this.
        if (obj.optInt("source_type", -1) == 0 && TextUtils.isEmpty(bean.last_action)) {
            bean.last_action = CommonUtils.formatRelativeTime(bean.last_timeline);
        }
        bean.is_my_post = obj.optInt("is_my_post", 0);
        // A post with no attachment images but with a cover shows the cover as its only image.
        if (bean.images.size() == 0 && !TextUtils.isEmpty(bean.cover)) {
            bean.images.add(bean.cover);
        }
        bean.gdt_display = obj.optInt("gdt_display", 0);
        bean.callbackData = obj.optString("callbackData", "");
        bean.is_anchor = obj.optInt("is_anchor");
        bean.content_model = obj.optString("content_model");

        JSONObject circleObj = obj.optJSONObject("circle");
        if (circleObj != null) {
            bean.circle_id = circleObj.optString("id", "");
            bean.circle_name = circleObj.optString("name", "");
            bean.is_city_circle = circleObj.optInt("is_city_circle");
        }

        // The raw object is kept so updateAttentionStatus and refreshObjectData can edit it in
        // place.
        bean.object = obj;

        JSONObject shareJsonObj = obj.optJSONObject("share_json");
        if (shareJsonObj != null) {
            bean.shareJsonBean = new LifeShareJsonBean();
            bean.shareJsonBean.parseJson(shareJsonObj);
        }

        JSONObject adsJsonBean = obj.optJSONObject("ads");
        if (adsJsonBean != null) {
            bean.lifeTimeMainBgBean = new FeedInteraction();
            bean.lifeTimeMainBgBean.readAds(adsJsonBean);
            // The interaction bean copies the id and counts once at parse time; later changes to
            // num_like or num_comment are not pushed into it.
            bean.lifeTimeMainBgBean.itemId = bean.tid;
            bean.lifeTimeMainBgBean.commentCount = bean.num_comment;
            bean.lifeTimeMainBgBean.likeCount = bean.num_like;
            bean.lifeTimeMainBgBean.isLike = bean.is_liked;
        }
        return bean;
    }

    public String getShowContent() {
        // RTEXT posts show summary, PHOTO and EXT_URL posts show content, and any other type shows
        // "".
        if (type.equals("RTEXT")) {
            return summary;
        } else if (type.equals("PHOTO")) {
            return content;
        } else if (type.equals("EXT_URL")) {
            return content;
        }
        return "";
    }

    public String getShowDesc() {
        // Picks the first non-empty of title and summary, else content, which may itself be empty.
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else if (!TextUtils.isEmpty(summary)) {
            return summary;
        }
        return content;
    }

    public void updateAttentionStatus(int status) {
        // The field is always updated; the JSON copy changes only when object and its user object
        // both exist.
        attention_status = status;
        try {
            if (object != null) {
                JSONObject user = object.optJSONObject("user");
                if (user != null) {
                    // The user object is changed in place and then stored back under user.
                    user.put("status", status);
                    object.put("user", user);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public void refreshObjectData() {
        try {
            // If object is null this put throws and the exception is caught, so nothing in the
            // JSON changes.
            object.put("is_like", is_liked);
            object.put("is_unlike", is_unliked);
            // stats is rebuilt from the fields alone, so any stats key the server sent beyond
            // these six is dropped.
            JSONObject stats = new JSONObject();
            stats.put("like", num_like);
            stats.put("unlike", num_unlike);
            stats.put("comments", num_comment);
            stats.put("collectNum", collectNum);
            stats.put("isCollect", isCollect);
            stats.put("share", num_share);
            object.put("stats", stats);
            JSONArray praiseListJson = new JSONArray();
            for (int i = 0; i < praiseList.size(); i++) {
                PraiseBean tempPraise = praiseList.get(i);
                JSONObject praiseObj = new JSONObject();
                // Each praise user is written as user_key, nick_name, avatar and timestamp,
                // replacing the whole praise_list.
                praiseObj.put("user_key", tempPraise.userKey);
                praiseObj.put("nick_name", tempPraise.nick);
                praiseObj.put("avatar", tempPraise.avatar);
                praiseObj.put("timestamp", tempPraise.timestamp);
                praiseListJson.put(praiseObj);
            }
            object.put("praise_list", praiseListJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShareFromNews() {
        // The share type is compared case-insensitively, so "URL" also counts; a missing
        // shareJsonBean gives false.
        return shareJsonBean != null && "url".equalsIgnoreCase(shareJsonBean.shareType);
    }
}
