/*
 * Turns one post JSON object from a feed response into a GroupPostBean, filling the fields it
 * inherits from LifePost. The static method json2Bean first reads flat values. It then reads the
 * nested objects user, cover, stats, circle, share_json and ads, and two JSON strings embedded in
 * fields. It also derives display values such as the relative time and the topic-highlighted text.
 * It returns null for a null object or an unsupported post type, so callers must skip null
 * results.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.FishActivityBeanExtend;
import cn.ralvitor.ecalendar.bean.FeedInteraction;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.bean.LifeShareJsonBean;
import cn.ralvitor.ecalendar.tools.life.bean.PraiseBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPostBean extends LifePost {

	public static GroupPostBean json2Bean(JSONObject object) {

		if (object == null)
			return null;

		GroupPostBean data = new GroupPostBean();
		data.tid = object.optLong("id", 0);
		data.type = object.optString("type", "");
		data.title = object.optString("title", "");
		data.content = object.optString("content", "");
        data.summary = object.optString("summary", "");
		data.tipGoldCount = object.optInt("tip_gold_count");

		// The type check runs after the first fields are read, so any type other than RTEXT, PHOTO
		// or EXT_URL (for example "VIDEO") discards that work and yields null; the comparison is
		// case-sensitive.
		if (!data.type.equals("RTEXT") && !data.type.equals("PHOTO") && !data.type.equals("EXT_URL")) {
			return null;
		}
		JSONArray praise_list = object.optJSONArray("praise_list");
		if (praise_list != null) {
			int length = praise_list.length();
			if (length > 0) {
				for (int i = 0; i < length; ++i) {
					// A malformed entry stops the loop with break, so praises parsed before it
					// stay in the list and later ones are dropped; an error at index 2 of 5 keeps
					// two praises.
					try {
						JSONObject jsonObject = praise_list.getJSONObject(i);
						PraiseBean bean = new PraiseBean();
						bean.parseJson(jsonObject);
						data.praiseList.add(bean);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
		JSONArray tag_images = object.optJSONArray("tag_images");
		if (tag_images != null && tag_images.length() > 0) {
			for (int i = 0; i < tag_images.length(); i++) {
				// optString yields an empty string instead of failing for a null or missing
				// element, so every index adds one entry.
				data.tag_images.add(tag_images.optString(i));
			}
		}
		JSONObject user = object.optJSONObject("user");
		if (user != null) {
			data.user_icon = user.optString("avatar", "");
			data.user_nick = user.optString("nick", "");
			data.userKey = user.optString("user_key", "");
			// sex falls back to -1 when absent, while status falls back to 0 through optInt's
			// default.
			data.sex = user.optInt("sex", -1);
			data.last_action_user_nick = user.optString("last_user_nick", "");
			data.last_action_user_icon = user.optString("last_user_avatar", "");
			data.last_action = user.optString("last_user_tag", "");
			data.attention_status = user.optInt("status");
			// Only the exact value 1 counts as true; 0, 2 or a missing key give false, and the
			// same holds for expert_status.
			data.isVip = user.optInt("vip_status", 0) == 1;
			data.isDaren = user.optInt("expert_status", 0) == 1;
		}

		JSONObject cover = object.optJSONObject("cover");
		if (cover != null) {
			data.cover = cover.optString("url", "");
			data.cover_width = cover.optInt("width");
			data.cover_height = cover.optInt("height");
		}
		// attachment_address holds JSON as a string, so it is parsed a second time and only its
		// "img" array is read; a parse error is logged and keeps any images added before it.
		String attachment_address = object.optString("attachment_address", "");
		if (!TextUtils.isEmpty(attachment_address)) {
			try {
				JSONObject imgObject = new JSONObject(attachment_address);
				JSONArray imgs = imgObject.optJSONArray("img");
				int length = imgs != null ? imgs.length() : 0;
				for (int i = 0; i < length; i++) {
					data.images.add(imgs.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String active_json = object.optString("active_json", "");
		if (!TextUtils.isEmpty(active_json)) {
			// Gson fromJson is not inside a try block, so any exception it throws leaves json2Bean
			// and reaches the caller.
			data.acti = JsonUtils.getGson().fromJson(active_json, FishActivityBeanExtend.class);
		}
		data.is_excellent = object.optInt("is_excellent", 0);
		data.highlight = object.optInt("highlight", 0);
		data.share_link = object.optString("share_link", "");
		data.isForbiden = object.optBoolean("isForbiden");
		data.go_out = object.optString("go_out", "");
		data.is_liked = object.optInt("is_like", 0);
		data.is_unliked = object.optInt("is_unlike", 0);
		data.last_timeline = object.optLong("create_time", 0);
		data.display_address = object.optString("display_address", "");
		// time is create_time rendered through CommonUtils.formatRelativeTime, using the value
		// assigned on the line above.
		data.time = CommonUtils.formatRelativeTime(data.last_timeline);
        // Takes go_out, which is assigned a few lines above, and the content fields read at the
        // start; moving this earlier would pass go_out's previous value.
        data.content_text = PostInteractionManager.buildTopicSpansForText(data.getShowContent(), data.go_out, true);
		JSONObject stats = object.optJSONObject("stats");
		if (stats != null) {
			data.num_like = stats.optInt("like", 0);
			data.num_unlike = stats.optInt("unlike", 0);
			data.num_share = stats.optInt("share", 0);
			data.num_comment = stats.optInt("comments", 0);
			data.collectNum = stats.optInt("collectNum", 0);
			data.isCollect = stats.optInt("isCollect", 0);
		}
        // When source_type is 0 and the user object gave no last_user_tag, last_action falls back
        // to the same relative time string as time; a missing source_type defaults to -1 and skips
        // this.
        if (object.optInt("source_type", -1) == 0 && TextUtils.isEmpty(data.last_action)) {
			data.last_action = CommonUtils.formatRelativeTime(data.last_timeline);
		}
		data.is_my_post = object.optInt("is_my_post",0);
		// With no attachment images, a non-empty cover URL becomes the only image.
		if (data.images.size() == 0 && !TextUtils.isEmpty(data.cover)){
			data.images.add(data.cover);
		}
		data.gdt_display = object.optInt("gdt_display",0);
		data.callbackData = object.optString("callbackData", "");
		data.is_anchor = object.optInt("is_anchor");
		data.content_model = object.optString("content_model");
		JSONObject circle = object.optJSONObject("circle");
		if (circle != null) {
			data.circle_id = circle.optString("id", "");
			data.circle_name = circle.optString("name", "");
			data.is_city_circle = circle.optInt("is_city_circle");
		}
        // The raw JSON object is kept on the bean alongside the parsed fields.
        data.object = object;
		JSONObject share_json = object.optJSONObject("share_json");
		if (share_json != null) {
			data.shareJsonBean = new LifeShareJsonBean();
			data.shareJsonBean.parseJson(share_json);
		}
		JSONObject ads = object.optJSONObject("ads");
		if (ads != null) {
			data.lifeTimeMainBgBean = new FeedInteraction();
			data.lifeTimeMainBgBean.readAds(ads);
			// These values are copied from fields set earlier, so the ads block must stay after
			// the stats and is_like parsing; a stats like of 12 gives likeCount 12.
			data.lifeTimeMainBgBean.itemId = data.tid;
			data.lifeTimeMainBgBean.commentCount = data.num_comment;
			data.lifeTimeMainBgBean.likeCount = data.num_like;
			data.lifeTimeMainBgBean.isLike = data.is_liked;
		}
		return data;
	}

}
