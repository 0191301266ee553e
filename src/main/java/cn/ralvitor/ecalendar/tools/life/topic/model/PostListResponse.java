/*
 * Turns a JSON reply for a page of life posts into public fields. desc, status and version come
 * from the root object, and totalPage, count and the post list come from its "data" object. parse
 * returns null for empty input, and also for text that is not JSON, because the exception is
 * thrown before the response object is created.
 */
package cn.ralvitor.ecalendar.tools.life.topic.model;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.life.bean.LifePost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListResponse {
    public String desc;
    public int status;
    public int version;
    public int totalPage;
    public int count;
    public ArrayList<LifePost> posts;

    /**
     * Missing keys fall back to the optXxx defaults (empty string, 0), so a reply without "data"
     * yields a response whose totalPage and count are 0 and whose posts is null.
     */
    public static PostListResponse parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        PostListResponse postList = null;
        try {
            JSONObject rootObj = new JSONObject(json);
            if (rootObj == null) return null;
            postList = new PostListResponse();
            postList.desc = rootObj.optString("desc");
            postList.status = rootObj.optInt("status");
            postList.version = rootObj.optInt("version");
            JSONObject dataObj = rootObj.optJSONObject("data");
            if (dataObj != null) {
                postList.totalPage = dataObj.optInt("totalPage");
                postList.count = dataObj.optInt("count");
                JSONArray postArray = dataObj.optJSONArray("post");
                if (postArray != null) {
                    for (int i = 0; i < postArray.length(); i++) {
                        JSONObject obj = postArray.optJSONObject(i);
                        LifePost post = LifePost.json2Bean(obj);
                        // posts is created lazily at the first element, so it stays null when the
                        // "post" array is absent or empty; whatever LifePost.json2Bean returns for
                        // an element is added as it is.
                        if (postList.posts == null) {
                            postList.posts = new ArrayList<>();
                        }
                        postList.posts.add(post);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postList;
    }
}
