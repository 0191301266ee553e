/*
 * Models one entry of a life feed and fills it from the server's JSON item in parseJson, which
 * copies scalar fields, rebuilds nested lists and helper objects, and keeps the raw object in
 * json. Ad handling runs in a fixed order: the primary ad keys are read first, initAds builds the
 * ordered adList from them plus backup ads and a gdt fallback, then parseInnerAd parses a nested
 * inner_ad item with a second bean whose ads are disabled. Most lists are cleared and refilled
 * only when their key is present, so parsing again keeps old entries for absent keys.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.bean.net.QuestionTopListBean;
import cn.ralvitor.ecalendar.custom.ad.AdCache;
import cn.ralvitor.ecalendar.tools.life.VideoOrigin;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Life_ItemBean {

    @Retention(RetentionPolicy.SOURCE)
    public @interface RcmdType {}

    /**
     * Known values of the layout field; in parseJson only LAYOUT_127 is tested, and it is the one
     * case that fills promptInfo.
     */
    public interface ItemLayout {
        int LAYOUT_126 = 126;
        int LAYOUT_127 = 127;
        int LAYOUT_128 = 128;
        int LAYOUT_129 = 129;
        int LAYOUT_130 = 130;
        int LAYOUT_133 = 133;
    }

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public int adType = 0;
    public long readTime;
    public int readHistory;
    public int xPos;
    public int yPos;
    /**
     * Stays -1 unless parseJson sees videoTag true and a non-empty source, in which case it holds
     * VideoOrigin.parseCode(source).
     */
    public int origin = -1;
    public long itemId = 0;
    public long postId = 0;
    public int topicId = 0;
    public int layout = 0;
    public int isAnchor = 0;
    public int closeEnable = 0;
    public int requireUserId = 0;
    public int requireLoc = 0;
    public int showNum = 0;
    public int isDownload = 0;
    public int status = 0;
    public boolean hidden = false;

    public int rcmdTagType = 1; // 推荐tag类型

    public String titleText = "";
    public String financeType = "";
    public String thirdStatsView = "";
    public String desc = "";
    public String contentModel = "";
    public String shareLink = "";
    public String picUrl = "";
    public String subTitle = "";
    public String title = "";
    public String actionType = "";
    public String thirdStatsClick = "";
    public String mark = "";
    public String clickUrl = "";
    public String fNumber = "";
    /**
     * Ordered ad candidates built by initAds: the item's own gdt_sdk and ad_id entry first, then
     * backup ads, then a gdt entry with an empty id; adSource copies the first entry's sdkType.
     */
    public ArrayList<AdInfo> adList = new ArrayList<>();
    public ArrayList<String> imgs = new ArrayList<>();
    public ArrayList<String> imgsH = new ArrayList<>();
    public ArrayList<VideoInfo> videos = new ArrayList<>();
    public ArrayList<ImageAttr> imgAttrs = new ArrayList<>();
    public NoticeInfo notice;
    public DetailsBean userPost;
    public String source;

    public String sourceName = "";
    public String sourceIcon = "";
    public String subjectName = "";
    public String rcmdTagText = "";
    public String rcmdTagColor = "";
    public AdCache bidAd;
    public AdData extra = null;
    /**
     * Second bean parsed from inner_ad with ads disabled; after parseInnerAd its adList holds
     * exactly one entry whose sdkType is toutiao.
     */
    public Life_ItemBean innerAd;
    public long sortKey = -1;
    public String recommendReason = "";
    public boolean hasTag = false;
    public boolean hasPraise = false;
    public String domain = "";
    public ArrayList<TagInfo> tags = new ArrayList<>();
    public int sortOrder = -1;
    /**
     * 点赞统计
     */
    public int statComments;
    public int statLike;
    public int statIsLike;
    public int statUnlike;
    public int statCollect;
    public int statIsCollect;
    public int statShare;

    public JSONObject json;
    public String adSource;
    public String author;
    public String moreUrl;
    public int hasCollect;
    public String giftId = "";
    public String giftTitle = "";
    public List<String> giftTitleHl = new ArrayList<>();
    public String giftBtnText = "";

    public String hotWordDesc = "";
    public String hotWordTitle = "";
    public List<HotWord> hotWords = new ArrayList<>();

    public CommunityInfo community;

    public ArrayList<BookInfo> books = new ArrayList<>();
    public boolean videoTag;
    public int limit;

    public int hotWordType = -1;

    public String gdtSdk = "";
    public String adId = "";
    public List<QuestionTopListBean.TopUser> users;

    public boolean isSmallVideo;

    public long duration;

    public String sourceAvatar;

    public int width;

    public int height;

    public long size;
    public List<CommunityFeedContentBean> postInfo;

    /**
     * Holds at most the first three URLs of chat_room_online_avatars and stays null when that key
     * is absent.
     */
    public String[] chatRoomAvatars;

    public String chatRoomTag;

    public String chatRoomJoined;

    public PromptInfo promptInfo;
    public List<GroupInfo2> groups = new ArrayList<>();

    /**
     * When false, initAds adds neither backup ads nor the gdt fallback; parseInnerAd sets it false
     * on the nested bean before parsing it.
     */
    private boolean adEnabled = true;

    public long praise;

    public String tip;


    public long collId;

    public String originalId;

    public String goOut = "";

    public boolean hasDetail = false;

    public Life_ItemBean() {
    }

    /**
     * Builds a plain link entry: actionType inner, clickUrl and title as given, and i stored as
     * sortOrder, with every other field at its default.
     */
    public Life_ItemBean(String url, int i, String title) {
        this.actionType = "inner";
        this.clickUrl = url;
        this.title = title;
        this.sortOrder = i;
    }

    /**
     * Null input changes nothing, and context may be null, in which case bid_resp is skipped.
     * Missing keys reset most scalar fields to the defaults declared above, but an absent key
     * leaves its list or nested object as it was. All steps share one try block, so the first
     * exception, such as getString or getJSONArray on a value of the wrong type, stops parsing and
     * leaves every later field unchanged.
     */
    public void parseJson(JSONObject jsonObject, Context context) {
        if (jsonObject == null) {
            return;
        }
        try {
            // Stored before anything else is read, so getJson returns the source object even when
            // a later step throws.
            this.json = jsonObject;

            chatRoomTag = jsonObject.optString("chat_room_tag", "");
            chatRoomJoined = jsonObject.optString("chat_room_joined", "");

            status = jsonObject.optInt("status", 0);
            postId = jsonObject.optLong("post_id", 0);
            itemId = jsonObject.optLong("item_id", 0);
            topicId = jsonObject.optInt("topic_id", 0);
            layout = jsonObject.optInt("layout", 0);
            closeEnable = jsonObject.optInt("close_enable", 0);
            isAnchor = jsonObject.optInt("is_anchor", 0);
            requireUserId = jsonObject.optInt("require_userid", 0);
            requireLoc = jsonObject.optInt("require_loc", 0);
            showNum = jsonObject.optInt("show_num", 0);
            isDownload = jsonObject.optInt("is_download", 0);
            thirdStatsView = jsonObject.optString("third_stats_view", "");
            desc = jsonObject.optString("desc", "");
            contentModel = jsonObject.optString("content_model", "");
            shareLink = jsonObject.optString("share_link", "");
            picUrl = jsonObject.optString("pic_url", "");
            subTitle = jsonObject.optString("sub_title", "");
            title = jsonObject.optString("title", "");
            actionType = jsonObject.optString("action_type", "");
            financeType = jsonObject.optString("finance_type", "");
            thirdStatsClick = jsonObject.optString("third_stats_click", "");
            mark = jsonObject.optString("mark", "");
            clickUrl = jsonObject.optString("click_url", "");
            fNumber = jsonObject.optString("f_number", "");
            limit = jsonObject.optInt("limit", 0);
            gdtSdk = jsonObject.optString("gdt_sdk", "");
            adId = jsonObject.optString("ad_id", "");

            // Accepts both forms of the flag: a string is compared with "1", and optString also
            // turns a number 1 into "1"; only an empty result falls back to optInt. Any other
            // value, such as "true", leaves isSmallVideo as it was, since it is never reset to
            // false here.
            String smallVideo = jsonObject.optString("is_small_video");
            if (TextUtils.isEmpty(smallVideo)) {
                if (jsonObject.optInt("is_small_video") == 1) {
                    isSmallVideo = true;
                }
            } else {
                if (TextUtils.equals(smallVideo, "1")) {
                    isSmallVideo = true;
                }
            }
            // Must follow the reads of gdt_sdk and ad_id above, because initAds turns those two
            // fields into the first adList entry; it also uses the field adEnabled, which is false
            // only on nested inner ad beans.
            this.initAds(jsonObject, adEnabled);
            // The nested item goes through this same parseJson, so an inner_ad inside an inner_ad
            // is parsed as well, each level with ads disabled.
            parseInnerAd(jsonObject, context);

            // AdCache needs a Context, so bid_resp is ignored when parseJson gets null; the cache
            // is built with the gdtSdk value read above.
            if (jsonObject.has("bid_resp") && context != null) {
                bidAd = new AdCache(context, gdtSdk);
                bidAd.parseJson(jsonObject.optJSONObject("bid_resp"));
            }

            // Only a present imgs key replaces the list, and every element is added as a string,
            // so indexes in imgs line up with the JSON array.
            if (jsonObject.has("imgs")) {
                imgs.clear();
                JSONArray item_img = jsonObject.optJSONArray("imgs");
                String url;
                if (item_img != null) {
                    for (int j = 0; j < item_img.length(); j++) {
                        url = item_img.optString(j, "");
                        imgs.add(url);
                    }
                }
            }

            // Same rule as imgs, applied to the separate imgsH key.
            if (jsonObject.has("imgsH")) {
                imgsH.clear();
                JSONArray item_img = jsonObject.optJSONArray("imgsH");
                String url;
                if (item_img != null) {
                    for (int j = 0; j < item_img.length(); j++) {
                        url = item_img.optString(j, "");
                        imgsH.add(url);
                    }
                }
            }

            rcmdTagType = jsonObject.optInt("rcmd_tag_type", 1);

            // These two keys are camelCase, unlike most keys read here, so the server's spelling
            // must match exactly.
            sourceName = jsonObject.optString("sourceName", "");
            sourceIcon = jsonObject.optString("sourceIcon", "");
            subjectName = jsonObject.optString("subject_name", "");
            rcmdTagText = jsonObject.optString("rcmd_tag_text", "");
            rcmdTagColor = jsonObject.optString("rcmd_tag_color", "");

            // Videos come from medias.videos; the list is rebuilt only when medias is an object
            // holding a videos key, and elements that are not objects are skipped.
            if (jsonObject.has("medias")) {
                JSONObject medias = jsonObject.optJSONObject("medias");
                if (medias != null && medias.has("videos")) {
                    videos.clear();
                    JSONArray videosArr = medias.optJSONArray("videos");
                    if (videosArr != null) {
                        for (int n = 0; n < videosArr.length(); n++) {
                            JSONObject obj = videosArr.optJSONObject(n);
                            if (obj == null) {
                                continue;
                            }
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.url = obj.optString("url", "");
                            videoInfo.time = obj.optString("time", "");
                            videos.add(videoInfo);
                        }
                    }
                }
            }
            // A fresh NoticeInfo is created whenever the key exists, even when its value is not an
            // object; in that case its fields keep NoticeInfo's defaults.
            if (jsonObject.has("notice")) {
                notice = new NoticeInfo();
                JSONObject obj = jsonObject.optJSONObject("notice");
                if (obj != null) {
                    notice.parseJson(obj);
                }
            }
            // The value is handed to DetailsBean.fromJson in its string form, not as a JSONObject.
            if (jsonObject.has("user_post")) {
                userPost = new DetailsBean();
                userPost.fromJson(jsonObject.optString("user_post"));
            }

            readTime = jsonObject.optLong("read_time", 0);
            readHistory = jsonObject.optInt("read_history", 0);
            // ///////////// 点赞统计 ///////////
            if (jsonObject.has("stats")) {
                // Each counter inside stats falls back to 0 when missing, and all seven are
                // overwritten together whenever stats is present.
                JSONObject stats = jsonObject.optJSONObject("stats");
                statComments = stats.optInt("comments", 0);
                statLike = stats.optInt("like", 0);
                statIsLike = stats.optInt("is_like", 0);
                statUnlike = stats.optInt("unlike", 0);
                statCollect = stats.optInt("collect", 0);
                statIsCollect = stats.optInt("is_collect", 0);
                statShare = stats.optInt("share", 0);
            }
            // Each object element becomes an ImageAttr; url_s, width_s and height_s fill the
            // S-suffixed fields, missing numbers become 0 and missing URLs empty strings.
            if (jsonObject.has("imgs_attr")) {
                imgAttrs.clear();

                JSONArray imgsArray = jsonObject.optJSONArray("imgs_attr");
                if (imgsArray != null) {
                    for (int i = 0; i < imgsArray.length(); i++) {
                        JSONObject obj = imgsArray.optJSONObject(i);
                        if (obj != null) {
                            ImageAttr attr = new ImageAttr();
                            attr.type = obj.optInt("type", 0);
                            attr.url = obj.optString("url", "");
                            attr.urlS = obj.optString("url_s", "");
                            attr.width = obj.optInt("width", 0);
                            attr.height = obj.optInt("height", 0);
                            attr.widthS = obj.optInt("width_s", 0);
                            attr.heightS = obj.optInt("height_s", 0);
                            imgAttrs.add(attr);
                        }
                    }
                }
            }
            domain = jsonObject.optString("domain", "");

            author = jsonObject.optString("author");
            moreUrl = jsonObject.optString("more_url");

            hasCollect = jsonObject.optInt("has_collect", 0);

            // A missing name becomes an empty string through optString, and checked is not read
            // from JSON, so it stays false on new tags.
            if (jsonObject.has("tags")) {
                tags.clear();

                JSONArray tagsArray = jsonObject.optJSONArray("tags");
                if (tagsArray != null) {
                    for (int i = 0; i < tagsArray.length(); i++) {
                        JSONObject obj = tagsArray.optJSONObject(i);
                        if (obj != null) {
                            TagInfo tag = new TagInfo();
                            tag.id = obj.optInt("id", 0);
                            tag.name = obj.optString("name");
                            tags.add(tag);
                        }
                    }
                }
            }

            collId = jsonObject.optInt("coll_id");

            // Gift fields change only when gift is an object, and title_hl replaces giftTitleHl
            // only when it is an array.
            JSONObject giftJson = jsonObject.optJSONObject("gift");
            if (giftJson != null) {
                this.giftId = giftJson.optString("id");
                this.giftTitle = giftJson.optString("title");
                this.giftBtnText = giftJson.optString("btn_text");
                JSONArray titlehlJsonArray = giftJson.optJSONArray("title_hl");
                if (titlehlJsonArray != null) {
                    giftTitleHl.clear();
                    for (int i = 0; i < titlehlJsonArray.length(); i++) {
                        String hl = titlehlJsonArray.getString(i);
                        this.giftTitleHl.add(hl);
                    }
                }
            }

            // hotWordDesc is reset to an empty string when desc is absent; each HotWord keeps type
            // 0 and an empty word when those keys are missing.
            JSONObject hotWordsJson = jsonObject.optJSONObject("hot_words");
            if (hotWordsJson != null) {
                hotWords.clear();
                if (hotWordsJson.has("desc")) {
                    this.hotWordDesc = hotWordsJson.optString("desc");
                } else {
                    this.hotWordDesc = "";
                }
                this.hotWordTitle = hotWordsJson.optString("title");
                JSONArray wordsArray = hotWordsJson.optJSONArray("words");
                for (int i = 0; wordsArray != null && i < wordsArray.length(); i++) {
                    JSONObject wordObj = wordsArray.optJSONObject(i);
                    HotWord hotWord = new HotWord();
                    if (wordObj.has("type")) {
                        hotWord.type = wordObj.getInt("type");
                    }
                    if (wordObj.has("word")) {
                        hotWord.word = wordObj.getString("word");
                    }
                    hotWords.add(hotWord);
                }
            }

            // A new CommunityInfo replaces the old one and only keys that are present are copied,
            // so absent strings stay null and absent numbers 0.
            JSONObject communityJson = jsonObject.optJSONObject("community");
            if (communityJson != null) {
                community = new CommunityInfo();
                if (communityJson.has("avatar")) {
                    community.avatar = communityJson.optString("avatar");
                }
                if (communityJson.has("group_name")) {
                    community.groupName = communityJson.optString("group_name");
                }
                if (communityJson.has("nick")) {
                    community.nick = communityJson.optString("nick");
                }
                if (communityJson.has("address")) {
                    community.address = communityJson.optString("address");
                }
                if (communityJson.has("user_key")) {
                    community.userKey = communityJson.optString("user_key");
                }
                if (communityJson.has("create_time")) {
                    community.createTime = communityJson.optLong("create_time");
                }
                if (communityJson.has("author_uid")) {
                    community.authorUid = communityJson.optLong("author_uid");
                }
                if (communityJson.has("group_id")) {
                    community.groupId = communityJson.optLong("group_id");
                }
                if (communityJson.has("comment_num")) {
                    community.commentNum = communityJson.optInt("comment_num");
                }
                if (communityJson.has("like_num")) {
                    community.likeNum = communityJson.optInt("like_num");
                }
                if (communityJson.has("liked")) {
                    community.liked = communityJson.optInt("liked");
                }
            }

            // A books array replaces the list; elements that are not objects are skipped, and
            // missing keys in an element become empty strings or 0.
            JSONArray booksArray = jsonObject.optJSONArray("books");
            if (booksArray != null) {
                books.clear();
                for (int i = 0; i < booksArray.length(); ++i) {
                    JSONObject obj = booksArray.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    BookInfo book = new BookInfo();
                    book.postId = obj.optLong("post_id");
                    book.itemId = obj.optLong("item_id");
                    book.image = obj.optString("image");
                    book.title = obj.optString("title");
                    book.author = obj.optString("author");
                    book.shareLink = obj.optString("share_link");
                    book.contentModel = obj.optString("content_model");
                    book.actionType = obj.optString("action_type");

                    books.add(book);
                }
            }


            duration = jsonObject.optLong("duration");
            sourceAvatar = jsonObject.optString("sourceAvatar");

            width = jsonObject.optInt("width");
            height = jsonObject.optInt("height");
            size = jsonObject.optLong("size");
            videoTag = jsonObject.optBoolean("videoTag");

            // Keeps at most the first three entries: an array of five gives a String[3] holding
            // elements 0 to 2, and an array of two gives a String[2].
            if (jsonObject.has("chat_room_online_avatars")) {
                JSONArray array = jsonObject.getJSONArray("chat_room_online_avatars");
                int length = array.length();
                if (length > 3) {
                    length = 3;
                }
                chatRoomAvatars = new String[length];
                for (int i = 0; i < length; i++) {
                    chatRoomAvatars[i] = array.getString(i);
                }
            }

            // Deserialized through JsonUtils.fromJson as a list of CommunityFeedContentBean, using
            // the value's string form.
            if (jsonObject.has("post_info")) {
                postInfo = (List<CommunityFeedContentBean>) JsonUtils.fromJson(jsonObject.optString("post_info"), List.class, CommunityFeedContentBean.class);
            }

            // goOut is overwritten only when the key exists; otherwise it keeps its value, an
            // empty string on a new bean.
            if (jsonObject.has("go_out")) {
                goOut = jsonObject.getString("go_out");
            }

            // A group_info array replaces groups; each object element is filled by
            // GroupInfo2.parseJson, and other elements are skipped.
            JSONArray groupArray = jsonObject.optJSONArray("group_info");
            if (groupArray != null) {
                groups.clear();
                for (int i = 0; i < groupArray.length(); ++i) {
                    JSONObject obj = groupArray.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    GroupInfo2 groupInfo = new GroupInfo2();
                    groupInfo.parseJson(obj);
                    groups.add(groupInfo);
                }
            }


            // Only LAYOUT_127 items get a PromptInfo, which reads id, title, prompt, desc and
            // label from this same top-level object; an existing PromptInfo is reused rather than
            // replaced.
            if (layout == ItemLayout.LAYOUT_127) {
                if (promptInfo == null) {
                    promptInfo = new PromptInfo();
                }
                promptInfo.parseJson(jsonObject);
            }
            // praise and tip keep their earlier values when their keys are absent.
            if (jsonObject.has("praise")) {
                praise = jsonObject.getLong("praise");
            }

            if (jsonObject.has("tip")) {
                tip = jsonObject.optString("tip");
            }

            // users is replaced only when the value is an array, deserialized from its text
            // through JsonUtils.fromJson.
            if (jsonObject.has("users")) {
                JSONArray topArray = jsonObject.optJSONArray("users");
                if (topArray != null) {
                    users = (List<QuestionTopListBean.TopUser>) JsonUtils.fromJson(topArray.toString(), List.class, QuestionTopListBean.TopUser.class);
                }
            }

            // origin is set only for video items with a non-empty source; otherwise it keeps its
            // value, -1 on a new bean.
            source = jsonObject.optString("source", "");
            if (videoTag && !TextUtils.isEmpty(source)) {
                origin = VideoOrigin.parseCode(source);
            }

            originalId = jsonObject.optString("original_id");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses inner_ad with a new bean whose adEnabled is false, so its adList holds at most the
     * gdt_sdk and ad_id entry. The list is then cut to one entry that uses toutiao: when the first
     * entry names another SDK, or the list is empty, that entry gets sdkType toutiao and an empty
     * id. Example: inner gdt_sdk gdt with ad_id 42 ends as toutiao with an empty id, while gdt_sdk
     * toutiao with ad_id 42 stays toutiao/42. innerAd.adSource still holds the value set before
     * this rewrite.
     */
    private void parseInnerAd(JSONObject jsonObject, Context context) {
        if (jsonObject.has("inner_ad")) {
            innerAd = new Life_ItemBean();
            // Set before parseJson because initAds reads this field during that call.
            innerAd.adEnabled = false;
            innerAd.parseJson(jsonObject.optJSONObject("inner_ad"), context);

            if (innerAd.adList != null) {
                AdInfo firstAd;
                if (innerAd.adList.size() > 0) {
                    firstAd = innerAd.adList.get(0);
                } else {
                    firstAd = new AdInfo();
                }

                // The chosen entry is held in firstAd before clear, so clearing the list does not
                // lose it.
                innerAd.adList.clear();
                if (!TextUtils.equals(firstAd.sdkType, "toutiao")) {
                    firstAd.sdkType = "toutiao";
                    firstAd.id = "";
                }
                innerAd.adList.add(firstAd);
            }
        }
    }

    /**
     * Rebuilds adList on every parse, whatever it held before. With ads enabled the order is the
     * primary entry when gdt_sdk is non-empty, each object in backup_ads, then a gdt entry with an
     * empty id. Example: gdt_sdk toutiao, ad_id 7 and one backup with id 3 and sdk_type gdt give
     * toutiao/7, gdt/3, gdt/empty, and adSource becomes toutiao.
     */
    private void initAds(JSONObject jsonObject, boolean adEnabled) {
        adList.clear();
        if (!TextUtils.isEmpty(gdtSdk)) {
            AdInfo ad = new AdInfo();
            ad.id = adId;
            ad.sdkType = gdtSdk;
            adList.add(ad);
        }
        if (adEnabled) {
            if (jsonObject.has("backup_ads")) {
                JSONArray backupAds = jsonObject.optJSONArray("backup_ads");
                // Backup entries that are not objects are skipped, and a missing id or sdk_type
                // becomes an empty string.
                for (int i = 0; backupAds != null && i < backupAds.length(); i++) {
                    JSONObject backup = backupAds.optJSONObject(i);
                    if (backup == null) {
                        continue;
                    }
                    AdInfo ad = new AdInfo();
                    ad.id = backup.optString("id", "");
                    ad.sdkType = backup.optString("sdk_type", "");
                    adList.add(ad);
                }
            }
            AdInfo ad = new AdInfo();
            ad.sdkType = "gdt";
            ad.id = "";
            adList.add(ad);
        }
        // adSource changes only when the list is non-empty, so with ads disabled and gdt_sdk empty
        // it keeps its previous value, null on a new bean.
        if (adList.size() > 0) {
            adSource = adList.get(0).sdkType;
        }
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Plain holder of item details; as a non-static inner class it can only be created through a
     * Life_ItemBean instance.
     */
    public class ExtraInfo {
        public String id;
        public String title;
        public long time;
        public String author;
        public String source;
        public int count;
        public int level;
        public int status;
        public String content;
        public int type;
        public List<String> tags;
        public List<String> images;
        public List<String> videos;
        public String url;
        public String cover;
        public int width;
        public int height;
    }

    /**
     * Static, so it can be created without an item; its parseJson turns missing keys into empty
     * strings.
     */
    public static class PromptInfo {
        public String id;
        public String title;
        public String prompt;
        public String desc;
        public String label;

        public void parseJson(JSONObject object) {
            try {
                id = object.optString("id");
                title = object.optString("title");
                prompt = object.optString("prompt");
                desc = object.optString("desc");
                label = object.optString("label");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Created per imgs_attr element; as an inner class it needs an enclosing Life_ItemBean.
     */
    public class ImageAttr {
        public int type;
        public String url = "";
        public String urlS = "";
        public int width = 0;
        public int height = 0;
        public int widthS = 0;
        public int heightS = 0;

    }

    public class VideoInfo {
        public String time = "";
        public String url = "";
    }


    /**
     * Static holder for one tag; checked is not set by parseJson and starts false.
     */
    public static class TagInfo {
        public String name = "";
        public int id = 0;
        public boolean checked = false;
    }

    /**
     * Filled by its own parseJson; start and end times use camelCase keys, while the picture URL
     * comes from the lowercase key picurl.
     */
    public class NoticeInfo {
        public long startTime; // 开始时间
        public long endTime; // 结束时间
        public int cycleWeek = 0;
        public String cycle = "";
        public String title = "";
        public String addr = "";
        public String advance = "";
        public String url = "";
        public String picUrl = "";
        public String from = "";

        /**
         * Null input leaves the defaults; missing keys become 0 or empty strings.
         */
        public void parseJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            try {
                startTime = jsonObject.optLong("startTime", 0);
                endTime = jsonObject.optLong("endTime", 0);
                cycleWeek = jsonObject.optInt("cycleWeek", 0);
                cycle = jsonObject.optString("cycle", "");
                title = jsonObject.optString("title", "");
                addr = jsonObject.optString("addr", "");
                advance = jsonObject.optString("advance", "");
                url = jsonObject.optString("url", "");
                picUrl = jsonObject.optString("picurl", "");
                from = jsonObject.optString("from", "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * One ad candidate; sdkType holds values such as gdt or toutiao set by initAds and
     * parseInnerAd, and both fields are null on a new instance.
     */
    public static class AdInfo {
        public String id;
        public String sdkType;
    }

    public class HotWord {
        public int type;
        public String word = "";
    }

    /**
     * Each field comes from the matching snake_case key of one books element.
     */
    public class BookInfo {
        public long postId;
        public long itemId;
        public String image;
        public String title;
        public String author;
        public String shareLink;
        public String contentModel;
        public String actionType;
    }

    /**
     * Filled by parseJson; lat and lon come from optDouble, which gives NaN when the key is
     * missing, while other missing numbers become 0 and strings become empty.
     */
    public class GroupInfo2 {
        public long id;
        public String icon = "";
        public String name = "";
        public String groupType = "";
        public String imGroupId = "";
        public String desc = "";
        public String location = "";
        public long number;
        public String label = "";

        public double lat;
        public double lon;
        public long lastActiveTime;
        public long serverTime;

        public void parseJson(JSONObject object) {
            try {
                icon = object.optString("icon");
                name = object.optString("name");
                desc = object.optString("desc");
                groupType = object.optString("group_type");
                imGroupId = object.optString("im_group_id");
                location = object.optString("location");
                label = object.optString("label");
                id = object.optLong("id");
                number = object.optLong("number");
                lastActiveTime = object.optLong("last_active_time");
                serverTime = object.optLong("server_time");
                lat = object.optDouble("lat");
                lon = object.optDouble("lon");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public class CommunityInfo {
        public String avatar;  // 用户头像
        public String groupName; // 社群名称
        public String nick; // 用户昵称
        public String address; // 帖子地点
        public String userKey; // 用户User Key
        public long authorUid; // 作者uid
        public long createTime; // 发帖时间
        public long groupId; // 社群id
        public int liked; //点赞状态
        public int likeNum; // 点赞数
        public int commentNum; // 评论数
    }

}
