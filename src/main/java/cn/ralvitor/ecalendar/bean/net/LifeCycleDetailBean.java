/*
 * Parses a circle or topic detail response by hand with org.json rather than through Gson.
 * json2Bean first lets NetResponse read its own part, then reads the data object: header fields,
 * stat counts, banners, pinned posts, topics, and a post page. Each post-page entry is routed by
 * its type to an ad entry, an activity item or a LifePost. The isNeedAD flag, fixed at
 * construction, decides whether ad entries are kept. Lists are only appended to and never cleared,
 * so parsing twice into one instance duplicates entries.
 */
package cn.ralvitor.ecalendar.bean.net;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.FishActivityItemBean;
import cn.ralvitor.ecalendar.bean.LifeEntryBean;
import cn.ralvitor.ecalendar.bean.FeedInteraction;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.bean.pure.TopicItem;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeCycleDetailBean extends NetResponse {

    /**
     * 圈子或主题 当前时间
     */
    public long timestamp = 0;

    /**
     * 圈子或主题名称
     */
    public String name;

    /**
     * 是否是优质圈子，1是 0不是（D）
     */
    public int is_excellent = 0;

    /**
     * 是否关注了此圈子，1是 0不是（D）
     */
    public int is_attention = 0;

    /**
     * 分享链接
     */
    public String share_link;

    /**
     * 圈子信息统计  点赞数  阅读数等
     */
    public StatBean stat = new StatBean();

    /**
     * Counts read from the stat object. They stay 0 when that object is missing.
     */
    public static class StatBean {
        /**
         * 贴子数
         */
        public int post_count;

        /**
         * 阅读数
         */
        public int read_count;

        /**
         * 关注数
         */
        public int attention_count;
    }

    /**
     * Banner filled by its own json2Bean. String fields start empty and id starts at 0, so a null
     * input leaves usable defaults.
     */
    public static class BannerBean {
        public String image = "";
        public String action_type = "";
        public String action_url = "";
        public String title = "";
        public String desc = "";
        public long id = 0;

        public void json2Bean(JSONObject object) {
            if (object == null) {
                return;
            }
            // Any exception inside stops parsing at that point and is swallowed, so fields
            // assigned before it keep their values.
            try {
                // The image is a nested object and only its url is kept. The image field stays
                // empty when that object is absent.
                JSONObject imgObject = object.optJSONObject("image");
                if (imgObject != null) {
                    image = imgObject.optString("url");
                }
                action_type = object.optString("action_type");
                action_url = object.optString("action_url");
                title = object.optString("title");
                desc = object.optString("desc");
                id = object.optLong("id");
            } catch (Exception e) {

            }
        }
    }

    /**
     * 是否是城市小圈，1是 0不是（D）
     */
    public int is_city_circle;

    /**
     * 圈子或主题id
     */
    public String circle_id;

    /**
     * 圈子或主题图片
     */
    public String image;

    /**
     * 圈子或主题详细描述
     */
    public String desc;

    /**
     * 当前页
     */
    public int nowPage;

    /**
     * 总帖子数
     */
    public int total;

    /**
     * 是否有下一页
     */
    public int hasNext;

    /**
     * Set only through the constructor. When false, ad-type entries in the post page are dropped
     * during parsing.
     */
    private boolean isNeedAD = true;

    public ArrayList<BannerBean> banners = new ArrayList<>();
    public ArrayList<LifePost> topDatas = new ArrayList<>();
    /**
     * Mixed list in response order that may hold LifeEntryBean ad entries, FishActivityItemBean
     * items and LifePost items.
     */
    public ArrayList<Object> postList = new ArrayList<>();
    /**
     * Collects the lifeTimeMainBgBean of each parsed LifePost that has one, in the same order as
     * those posts.
     */
    public ArrayList<FeedInteraction> timeMainBgBeanList = new ArrayList<>();
    public ArrayList<TopicItem> topicList = new ArrayList<>();

    /**
     * Default construction keeps isNeedAD true, so ad entries are retained.
     */
    public LifeCycleDetailBean() {

    }

    public LifeCycleDetailBean(boolean isNeedAD) {
        this.isNeedAD = isNeedAD;
    }

    @Override
    public void json2Bean(JSONObject subObject) {
        if (subObject == null) {
            return;
        }
        // Parent parsing runs first, so response-level fields are set even when data is absent.
        super.json2Bean(subObject);
        try {
            JSONObject jsonObject = subObject.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }

            name = jsonObject.optString("name");
            // The data object's id becomes circle_id as a string, whatever its JSON type.
            circle_id = jsonObject.optString("id");
            share_link = jsonObject.optString("share_link");
            is_attention = jsonObject.optInt("is_attention");
            is_excellent = jsonObject.optInt("is_excellent");
            JSONObject image_url = jsonObject.optJSONObject("image");
            if (image_url != null) {
                image = image_url.optString("url");
            }
            desc = jsonObject.optString("desc");

            // Falls back explicitly to 0 when the key is missing.
            is_city_circle = jsonObject.optInt("is_city_circle", 0);

            JSONObject statObject = jsonObject.optJSONObject("stat");
            if (statObject != null) {
                stat.post_count = statObject.optInt("post_count");
                stat.read_count = statObject.optInt("read_count");
                stat.attention_count = statObject.optInt("attention_count");
            }

            JSONArray bannerArray = jsonObject.optJSONArray("banner");

            // Each array slot becomes a banner. A slot that is not an object gives null, and an
            // all-default banner is still added.
            if (bannerArray != null && bannerArray.length() > 0) {
                for (int i = 0; i < bannerArray.length(); i++) {
                    BannerBean bannerBean = new BannerBean();
                    bannerBean.json2Bean(bannerArray.optJSONObject(i));
                    banners.add(bannerBean);
                }
            }

            JSONArray tops = jsonObject.optJSONArray("top");
            if (tops != null && tops.length() > 0) {
                for (int i = 0; i < tops.length(); i++) {

                    // getJSONObject throws on a slot that is not an object, which ends the whole
                    // parse through the outer catch. Null results from LifePost are skipped.
                    LifePost lifePost = LifePost.json2Bean(tops.getJSONObject(i));
                    if (lifePost != null) {
                        topDatas.add(lifePost);
                    }
                }
            }

            JSONArray topic = jsonObject.optJSONArray("topic");
            if (topic != null && topic.length() > 0) {
                for (int i = 0; i < topic.length(); i++) {
                    TopicItem topicItem = new TopicItem();
                    // Unlike pinned posts, every topic is added without a null check on the
                    // result.
                    topicItem.json2Bean(topic.getJSONObject(i));
                    topicList.add(topicItem);
                }
            }

            JSONObject postListObject = jsonObject.optJSONObject("post");

            if (postListObject != null) {
                // Paging fields are read only when the post object exists, so they otherwise keep
                // their defaults.
                nowPage = postListObject.optInt("page");
                total = postListObject.optInt("total");
                timestamp = postListObject.optLong("timestamp");
                hasNext = postListObject.optInt("hasNext");
                JSONArray postArray = postListObject.optJSONArray("data");
                if (postArray != null && postArray.length() > 0) {
                    for (int j = 0; j < postArray.length(); j++) {
                        // A post slot that is not an object throws here and ends parsing of all
                        // remaining sections.
                        JSONObject postObject = postArray.getJSONObject(j);
                        LifeEntryBean lifeEntryBean = new LifeEntryBean();

                        // Type defaults to empty, so an entry without it goes to the LifePost
                        // branch.
                        String type = postObject.optString("type", "");
                        // The first sdk_type element becomes iconUrl and the rest are joined with
                        // commas into url. For example, [a, b, c] gives iconUrl a and url b,c,
                        // while a one-element array leaves url empty.
                        if (postObject.has("sdk_type")) {
                            lifeEntryBean.url = "";
                            JSONArray subPostArray = postObject.optJSONArray("sdk_type");

                            if (subPostArray != null) {
                                for (int k = 0; k < subPostArray.length(); k++) {
                                    if (k == 0) {
                                        lifeEntryBean.iconUrl = subPostArray.optString(k, "");
                                    } else {
                                        lifeEntryBean.url += subPostArray.optString(k, "");
                                        if (k != subPostArray.length() - 1) {
                                            lifeEntryBean.url += ",";
                                        }
                                    }
                                }
                            }
                        }

                        // Ad entries reuse LifeEntryBean fields: the numeric id goes into type and
                        // callbackData into name, alongside any sdk_type values set above.
                        if (type.equals("GUANGDIANTONG")) {
                            lifeEntryBean.type = postObject.optInt("id", 0);
                            lifeEntryBean.name = postObject.optString("callbackData", "");
                            // Dropped entirely when the instance was built with isNeedAD false.
                            if (isNeedAD) {
                                postList.add(lifeEntryBean);
                            }
                        } else if (type.equals("CIRCLE_FIND_ACTIVE")) {
                            if (postObject != null){
                                // The entry is serialized again and parsed through Gson, and kept
                                // only when its link is non-empty. A Gson failure is logged and
                                // skips just this entry.
                                String jsonString = postObject.toString();
                                try {
                                    FishActivityItemBean fishActivityItemBean = JsonUtils.getGson().fromJson(jsonString, FishActivityItemBean.class);
                                    if (fishActivityItemBean != null && !TextUtils.isEmpty(fishActivityItemBean.link)) {
                                        postList.add(fishActivityItemBean);
                                    }
                                }catch (Exception e){
                                    MLog.e(e.toString());
                                }
                            }
                        } else {
                            // Any other type becomes a LifePost. The LifeEntryBean only carries
                            // the result and is never added itself.
                            lifeEntryBean.lifeItem = LifePost.json2Bean(postObject);
                            if (lifeEntryBean.lifeItem != null) {
                                postList.add(lifeEntryBean.lifeItem);
                                // Posts without a background bean add nothing to
                                // timeMainBgBeanList.
                                if (lifeEntryBean.lifeItem.lifeTimeMainBgBean != null){
                                    timeMainBgBeanList.add(lifeEntryBean.lifeItem.lifeTimeMainBgBean);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
