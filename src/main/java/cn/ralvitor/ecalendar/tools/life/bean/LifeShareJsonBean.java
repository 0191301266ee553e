/*
 * Carries the link, title, text, image list and video flag of one share, filled from a JSON object
 * by parseJson and turned back into one by toJson. Both methods use the same snake_case keys, so
 * the output of toJson can be passed to parseJson again. shareImgs is read field by field from
 * img, width and height, but written by serializing the whole list with the Gson instance from
 * JsonUtils.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.ImgWrapper;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Share payload for a life item, read from JSON by parseJson and written back by toJson.
 */
public class LifeShareJsonBean implements Serializable {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareType {}

    /**
     * Used by parseJson whenever share_type is missing or empty, so shareType is not left empty
     * once parsing reaches that step.
     */
    public static final String DEFAULT_SHARE_TYPE = "zhwnl";

    public static final String URL_KEY = "url";
    /**
     * 分享链接
     */
    public String link;
    /**
     * 分享标题
     */
    public String title;
    /**
     * 分享内容
     */
    public String desc;
    /**
     * 分享图片
     */
    public String image;
    /**
     * 分享图集类型
     */
    public String shareType;
    /**
     * 分享图集信息
     */
    public ArrayList<ImgWrapper> shareImgs = new ArrayList<>();
    /**
     * 是否含视频
     */
    public boolean hasVideo;

    /**
     * 原文贴id
     */
    public long originPostId;

    public LifeShareJsonBean() {

    }

    /**
     * Null input leaves every field as it was. Missing string keys become empty strings, has_video
     * false and origin_post_id 0. Any exception, for example from an element of share_imgs that is
     * not an object, ends parsing quietly and keeps the fields set before it.
     */
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            image = jsonObject.optString("image");
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            link = jsonObject.optString("link");
            hasVideo = jsonObject.optBoolean("has_video");
            shareType = jsonObject.optString("share_type");
            if (TextUtils.isEmpty(shareType)) {
                shareType = DEFAULT_SHARE_TYPE;
            }
            // Entries are appended to whatever shareImgs already holds, and width and height
            // default to 0 when absent.
            if (jsonObject.has("share_imgs")) {
                JSONArray imgRoot = jsonObject.optJSONArray("share_imgs");
                for (int i = 0; i < imgRoot.length(); i++) {
                    String imgUrl = imgRoot.getJSONObject(i).optString("img");
                    int width = imgRoot.getJSONObject(i).optInt("width");
                    int height = imgRoot.getJSONObject(i).optInt("height");
                    shareImgs.add(new ImgWrapper(imgUrl, width, height));
                }
            }
            originPostId = jsonObject.optLong("origin_post_id");
        } catch (Exception e) {

        }
    }

    /**
     * origin_post_id is not written, so a round trip through toJson and parseJson loses it.
     */
    public JSONObject toJson() {
        // JSONObject.put with a null value removes the key, so a null title produces no title key
        // rather than a null entry.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("image", image);
            jsonObject.put("title", title);
            jsonObject.put("desc", desc);
            jsonObject.put("link", link);
            jsonObject.put("has_video", hasVideo);
            jsonObject.put("share_type", shareType);

            Gson gson = JsonUtils.getGson();
            // shareImgs is public and can be set to null; an empty array is then written so the
            // share_imgs key is still present.
            if (shareImgs != null) {
                jsonObject.put("share_imgs", new JSONArray(gson.toJson(shareImgs)));
            } else {
                jsonObject.put("share_imgs", new JSONArray());
            }
        } catch (Exception e) {

        }
        return jsonObject;
    }
}
