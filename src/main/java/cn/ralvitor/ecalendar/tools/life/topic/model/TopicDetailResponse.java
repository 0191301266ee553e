/*
 * Parses the JSON reply for one topic's detail page. It reads the root status fields, then from
 * the "data" object an isVote flag, the topic through Topic.fromJson and its vote options through
 * VoteItem.parse. Empty input and text that fails to parse both give null. Any other input gives a
 * response whose absent parts keep their defaults, with topic null and isVote 0.
 */
package cn.ralvitor.ecalendar.tools.life.topic.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailResponse {
    public String desc;
    public int status;
    public int version;
    public int isVote = 0;
    public Topic topic;
    public ArrayList<VoteItem> voteList;

    public static TopicDetailResponse parse(String json) {
        if (TextUtils.isEmpty(json)) return null;
        TopicDetailResponse response = null;
        try {
            JSONObject rootObj = new JSONObject(json);
            response = new TopicDetailResponse();
            response.desc = rootObj.optString("desc");
            response.status = rootObj.optInt("status");
            response.version = rootObj.optInt("version");
            JSONObject dataObj = rootObj.optJSONObject("data");
            if (dataObj != null) {
                response.isVote = dataObj.optInt("isVote");
                JSONObject topicObj = dataObj.optJSONObject("topic");
                if (topicObj != null) {
                    response.topic = Topic.fromJson(topicObj);
                }
                JSONArray voteArray = dataObj.optJSONArray("voteList");
                if (voteArray != null) {
                    for (int i = 0; i < voteArray.length(); i++) {
                        JSONObject obj = voteArray.optJSONObject(i);
                        VoteItem item = VoteItem.parse(obj);
                        // voteList is created at the first array element even if that element
                        // parses to null, so an array of only non-objects gives an empty list,
                        // while a missing or empty array leaves voteList null; null items are
                        // skipped rather than added.
                        if (response.voteList == null) {
                            response.voteList = new ArrayList<>();
                        }
                        if (item != null) {
                            response.voteList.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

}
