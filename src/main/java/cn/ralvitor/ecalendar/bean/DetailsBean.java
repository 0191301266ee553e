/*
 * Models one community post and fills it from server JSON in two ways. fromJson reads a complete
 * post, keeps the raw text in data and overwrites most fields. fromJsonMerge folds a further JSON
 * form of the same post into what is already known, mostly writing only fields that are still
 * empty, 0 or at their defaults, and fromWhere decides whether its user object may replace earlier
 * user data. Both hand video and medias objects to parseVideo, which fills each video field only
 * once. Errors are caught and printed, so a failure leaves the bean partly updated.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.community.AppreciateUserData;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.VideoOrigin;
import cn.ralvitor.ecalendar.tools.life.bean.LifeShareJsonBean;
import cn.ralvitor.ecalendar.tools.life.bean.PraiseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsBean implements Serializable {

    /**
     * PHOTO is the default type, and fromJsonMerge treats it like an empty value that a later
     * source may replace.
     */
    public String type = "PHOTO";
    public long id = 0;
    public String avatar = "";
    public String uid = "";
    public String nick = "";
    public String coverUrl = "";
    public String content = "";
    public String summary = "";
    public String createTimeStr = "";
    public String city = "";
    public String lastUserNick = "";
    public String lastUserAvatar = "";
    /**
     * Stays null until a non-empty img array is parsed; an empty array keeps the previous value.
     */
    public String[] imgs = null;
    public String shareLink = "";
    public String goOut = "";
    public int coverWidth = 0;
    public int coverHeight = 0;
    public String userKey = "";
    public String title = "";
    public int isShowTime = 0;
    public int isMyPost = 0;
    public int isLike = 0;
    public int isUnlike = 0;
    public int isFeedback = 0;
    public int likeCount = 0;
    public int unlikeCount = 0;
    public int shareCount;
    public int commentCount = 0;
    public int gdtDisplay = 0;//是否展示广告
    /**
     * The sdk_type array is split: its first element goes to firstSdkType and the rest are joined
     * with commas into sdkTypes.
     */
    public String firstSdkType = "";
    public String sdkTypes = "";//SDK类型
    public String alertsArray = "";
    public String shareCoinLink;
    public String shareSourceLink;
    public int extraInt = 0;
    public String extraText;
    public String extUrl = "";
    /**
     * 帖子类型，非static
     */
    public int businessType = 0;
    public String topImage = "";
    public String displayText = "";
    public String videoUrl = "";
    public int videoDuration = 0;
    public long videoSize = 0;
    public String authAvatar = "";
    public String authName = "";
    public String circleId = "";
    public String circleName = "";
    public int circleIsCity;
    /**
     * -1 until a user object is read; fromJson then reads status with default 0, while the
     * non-authoritative merge branch keeps -1 as its default.
     */
    public int status = -1;
    public String displayAddress = "";
    /**
     * Only fromJson reads sex, keeping -1 when the user object lacks it.
     */
    public int sex = -1;
    public boolean isVip = false;
    public boolean isExpert = false;
    public ArrayList<PraiseBean> praiseList = new ArrayList<>();
    public List<DynamicTagBean> tagList = new ArrayList<>();
    /**
     * Set to true only by fromJsonMerge with fromWhere 1; while true, merges from other sources
     * leave the user fields alone.
     */
    public boolean userSet = false;
    public long adStartTime = 0L;
    /**
     * fromJson sets this from video_tag, while fromJsonMerge reads video_tag only while it is
     * false, so a merge never turns it off.
     */
    public boolean hasVideoTag = false;//是否是视频
    /**
     * Filled by parseVideo, which reads it only while it is false, so it cannot go back from true
     * to false.
     */
    public boolean smallVideoTag;//短视频
    public String contentModel = "";
    public String labelName;
    public int labelId;
    public int itemId;
    public LinkedList<AppreciateUserData> tipUsers = new LinkedList<>();
    public int tipGoldCount;
    public int hasTip;
    public String postType = "";
    public String postDesc = "";
    public LifeShareJsonBean shareJson;
    //内容来源
    public String source;
    /**
     * Stays -1 unless fromJson sees video_tag true and a non-empty source; it then takes
     * VideoOrigin.parseCode of that source.
     */
    public int videoOrigin = -1;
    public String medalIcon;// 勋章icon
    public String levelIcon;// 大V的小图标

    /**
     * Reads a complete post and overwrites most fields with the values found, or with their
     * defaults when keys are absent. The exceptions are contentModel and source, which are only
     * filled while empty; the video fields, which follow parseVideo's fill-if-empty rule; and the
     * praise, tag and tip lists, which are only replaced by a non-empty array. An exception is
     * printed and ends parsing, so fields assigned before the failing step keep their new values
     * and later ones keep their old.
     */
    public void fromJson(String object) {
        // Stored before parsing, so the raw text is kept even when it turns out not to be valid
        // JSON.
        data = object;
        try {
            JSONObject root = new JSONObject(object);
            this.type = root.optString("type", "PHOTO");
            this.id = root.optLong("id", 0);
            this.content = root.optString("content", "");
            this.shareLink = root.optString("share_link", "");
            this.shareCoinLink = root.optString("share_coin_link");
            this.shareSourceLink = root.optString("share_source_link");
            this.goOut = root.optString("go_out", "");
            this.city = root.optString("city", "");
            this.displayAddress = root.optString("display_address", "");
            this.isFeedback = root.optInt("is_feedback", 0);
            this.title = root.optString("title");
            this.businessType = root.optInt("businessType");
            String img = root.optString("attachment_address", "");
            if (TextUtils.isEmpty(contentModel)) {
                contentModel = root.optString("content_model");
            }
            if (!TextUtils.isEmpty(img)) {
                // attachment_address holds a JSON object whose img value is an array or the text
                // of one; optString turns an array into its JSON text, so both forms parse. Errors
                // here are swallowed, so a bad image list does not stop the rest of the post from
                // being read.
                try {
                    String imgArr = new JSONObject(img).optString("img");
                    JSONArray imgJsonArr = new JSONArray(imgArr);
                    if (imgJsonArr != null && imgJsonArr.length() > 0) {
                        int len = imgJsonArr.length();
                        imgs = new String[len];
                        for (int j = 0; j < len; j++) {
                            imgs[j] = imgJsonArr.getString(j);
                            CommonUtils.handleImageUrl(imgs[j]);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // createTimeStr is derived right after from the value just read, which is 0 when
            // create_time is absent.
            this.createTime = root.optLong("create_time", 0);
            createTimeStr = CommonUtils.formatTime(createTime);
            // User fields change only when a user object is present; isVip and isExpert are true
            // only for a status value of exactly 1.
            JSONObject userObject = root.optJSONObject("user");
            if (userObject != null) {
                this.uid = userObject.optString("uid", "");
                this.avatar = userObject.optString("avatar", "");
                this.nick = userObject.optString("nick", "");
                lastUserNick = userObject.optString("last_user_nick", "");
                lastUserAvatar = userObject.optString("last_user_avatar", "");
                userKey = userObject.optString("userKey");
                this.status = userObject.optInt("status");
                this.isVip = (userObject.optInt("vip_status", 0) == 1);
                this.isExpert = (userObject.optInt("expert_status", 0) == 1);
                this.sex = userObject.optInt("sex", -1);
            }

            // The list is cleared only when a non-empty array arrives, so an absent or empty
            // praise_list keeps the earlier entries; the tag and tip lists below follow the same
            // rule.
            JSONArray likeArray = root.optJSONArray("praise_list");
            if (likeArray != null && likeArray.length() > 0) {
                praiseList.clear();
                int len = likeArray.length();
                for (int j = 0; j < len; j++) {
                    JSONObject obj = likeArray.getJSONObject(j);
                    PraiseBean likeBean = new PraiseBean();
                    likeBean.parseJson(obj);
                    praiseList.add(likeBean);
                }
            }

            JSONArray dynamicDetailTags = root.optJSONArray("tag_theme");
            if (dynamicDetailTags != null && dynamicDetailTags.length() > 0) {
                tagList.clear();
                int len = dynamicDetailTags.length();
                for (int j = 0; j < len; j++) {
                    JSONObject obj = dynamicDetailTags.getJSONObject(j);
                    DynamicTagBean dynamicTagBean = new DynamicTagBean();
                    dynamicTagBean.fromJson(obj);
                    tagList.add(dynamicTagBean);
                }
            }
            tipGoldCount = root.optInt("tip_gold_count");
            hasTip = root.optInt("has_tip");

            JSONArray appreciateUsersArray = root.optJSONArray("tip_user_list");
            if (appreciateUsersArray != null && appreciateUsersArray.length() > 0) {
                tipUsers.clear();
                int len = appreciateUsersArray.length();
                for (int j = 0; j < len; j++) {
                    JSONObject obj = appreciateUsersArray.getJSONObject(j);
                    AppreciateUserData appreciateUserData = new AppreciateUserData();
                    appreciateUserData.jsonToBean(obj);
                    tipUsers.add(appreciateUserData);
                }
            }

            JSONObject coverJson = root.optJSONObject("cover");
            if (coverJson != null) {
                coverUrl = coverJson.optString("url", "");
                coverWidth = coverJson.optInt("width", 0);
                coverHeight = coverJson.optInt("height", 0);
            }

            JSONObject circleJson = root.optJSONObject("circle");
            if (circleJson != null) {
                circleId = circleJson.optString("id", "");
                circleName = circleJson.optString("name", "");
                circleIsCity = circleJson.optInt("is_city_circle");
            }

            JSONObject adJson = root.optJSONObject("ads");
            if (adJson != null) {
                adStartTime = adJson.optLong("startTime", 0L);
            }

            this.isLike = root.optInt("is_like", 0);
            this.isUnlike = root.optInt("is_unlike", 0);

            JSONObject statsJson = root.optJSONObject("stats");
            if (statsJson != null) {
                likeCount = statsJson.optInt("like", 0);
                unlikeCount = statsJson.optInt("unlike", 0);
                shareCount = statsJson.optInt("share", 0);
                commentCount = statsJson.optInt("comments", 0);
            }
            this.isMyPost = root.optInt("is_my_post", 0);
            this.gdtDisplay = root.optInt("gdt_display", 0);
            // Example: ["a","b","c"] gives firstSdkType a and sdkTypes b,c, and a one-element
            // array gives an empty sdkTypes. sdkTypes is reset whenever the key exists, but
            // firstSdkType is only written when the array has at least one element.
            if (root.has("sdk_type")) {
                sdkTypes = "";
                JSONArray tempArr = root.optJSONArray("sdk_type");
                if (tempArr != null) {
                    for (int i = 0; i < tempArr.length(); i++) {
                        if (i == 0) {
                            firstSdkType = tempArr.optString(i, "");
                        } else {
                            sdkTypes += tempArr.optString(i, "");
                            if (i != tempArr.length() - 1) {
                                sdkTypes += ",";
                            }
                        }
                    }
                }
            }
            this.extUrl = root.optString("ext_url", "");
            this.url = root.optString("url", "");
            this.altTitle = root.optString("alt_title", "");
            this.image = root.optString("image", "");
            this.imageUrl = root.optString("image_url", "");
            this.themeType = root.optString("theme_type", "");
            this.sourceName = root.optString("source_name", "");
            this.sourceFlag = root.optInt("source_flag", 0);
            this.relatedFlag = root.optInt("related_flag", 0);
            this.collectStatus = root.optInt("collect_status", 0);
            this.shareType = root.optInt("share_type", 0);
            this.shareImage = root.optString("share_image", "");
            this.shareExtraId = root.optString("share_extra_id", "");
            this.extra = root.optString("extra", "");
            this.anonymous = root.optInt("anonymous", 0);
            isShowTime = root.optInt("is_show_time");
            alertsArray = root.optString("alerts_array", "");

            // displayText comes from title when it is set; otherwise RTEXT posts use summary,
            // which is read only at this point, and all other types use content.
            if (TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(title)) {
                    displayText = title;
                } else if (this.type.equals("RTEXT")) {
                    summary = root.optString("summary", "");
                    displayText = summary;
                } else {
                    displayText = root.optString("content", "");
                }
            } else {
                displayText = title;
            }

            // video is parsed before extendJson's medias; since parseVideo only fills empty
            // fields, values from video take precedence.
            JSONObject videoJson = root.optJSONObject("video");
            if (videoJson != null) {
                parseVideo(videoJson);
            }

            String extendJsonStr = root.optString("extendJson");
            if (!TextUtils.isEmpty(extendJsonStr)) {
                // A malformed extendJson string throws to the outer catch, so share_json,
                // video_tag and source below are then not read.
                JSONObject extendJson = new JSONObject(extendJsonStr);
                JSONObject duoBaoExtendsJson = extendJson.optJSONObject("duobao_extends");
                if (duoBaoExtendsJson != null) {
                    topImage = duoBaoExtendsJson.optString("top_image");
                }
                JSONObject mediasJson = extendJson.optJSONObject("medias");
                // medias may be a nested object or a string that holds one, so both forms are
                // tried.
                if (mediasJson == null) {
                    String mediasStr = extendJson.optString("medias");
                    if (!TextUtils.isEmpty(mediasStr)) {
                        mediasJson = new JSONObject(mediasStr);
                    }
                }
                if (mediasJson != null) {
                    parseVideo(mediasJson);
                }
                labelName = extendJson.optString("label_name");
                labelId = extendJson.optInt("label_id");
                this.medalIcon = extendJson.optString("medal_icon");
                this.levelIcon = extendJson.optString("level_icon");
            }
            JSONObject shareJsonObj = root.optJSONObject("share_json");
            if (shareJsonObj != null){
                shareJson = new LifeShareJsonBean();
                shareJson.parseJson(shareJsonObj);
            }
            hasVideoTag = root.optBoolean("video_tag", false);
            // source is only filled while empty, so a value already present is kept and is the one
            // used for videoOrigin.
            if (TextUtils.isEmpty(source)) {
                source = root.optString("source", "");
            }
            if (hasVideoTag && !TextUtils.isEmpty(source)) {
                videoOrigin = VideoOrigin.parseCode(source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String SIGN_KEY = "al8rvb";

    /**
     * Set together with createTimeStr, which is formatted from it by CommonUtils.formatTime.
     */
    public long createTime = 0;

    /** The JSON that fromJson last read, as the local copy of the post keeps it. */
    public String data = "";

    /** The page of an article: its address, the source it came from and how it is shown. */
    public String url = "";
    public String altTitle = "";
    public String image = "";
    public String imageUrl = "";
    public String themeType = "";
    public String sourceName = "";
    public int sourceFlag = 0;
    public int relatedFlag = 0;
    /** 0 while the user has not collected it, 1 once collected. */
    public int collectStatus = 0;
    public int shareType = 0;
    public String shareImage = "";
    public String shareExtraId = "";
    public String extra = "";
    public int anonymous = 0;

    /**
     * Folds another JSON form of the same post into this bean without losing what is already
     * known. Most scalar fields are written only while still empty, 0 or the default PHOTO type,
     * so the first source to supply them wins. itemId, the tip values, stats counts, cover,
     * circle, non-empty lists, sdk_type and share_json are taken from the new data whenever
     * present. Unlike fromJson, this method does not touch data, sex, medalIcon or levelIcon.
     */
    public void fromJsonMerge(int fromWhere, String object) {
        try {
            JSONObject root = new JSONObject(object);
            if (TextUtils.isEmpty(this.type) || this.type.equals("PHOTO")) {
                this.type = root.optString("type", "PHOTO");
            }
            if (this.id == 0) {
                this.id = root.optLong("id", 0);
            }
            if (TextUtils.isEmpty(this.content)) {
                this.content = root.optString("content", "");
            }
            if (TextUtils.isEmpty(this.shareLink)) {
                this.shareLink = root.optString("share_link", "");
            }
            if (TextUtils.isEmpty(this.shareCoinLink)) {
                this.shareCoinLink = root.optString("share_coin_link");
            }
            if (TextUtils.isEmpty(this.shareSourceLink)) {
                this.shareSourceLink = root.optString("share_source_link");
            }
            if (TextUtils.isEmpty(this.goOut)) {
                this.goOut = root.optString("go_out", "");
            }
            if (TextUtils.isEmpty(this.city)) {
                this.city = root.optString("city", "");
            }
            if (TextUtils.isEmpty(this.displayAddress)) {
                this.displayAddress = root.optString("display_address", "");
            }
            // A flag that is already 1 is kept even if the new data says 0; isLike, isUnlike,
            // isMyPost, gdtDisplay and isShowTime below follow the same rule.
            if (this.isFeedback == 0) {
                this.isFeedback = root.optInt("is_feedback", 0);
            }
            if (TextUtils.isEmpty(this.title)) {
                this.title = root.optString("title");
            }
            if (this.businessType == 0) {
                this.businessType = root.optInt("businessType");
            }
            // Always overwritten, becoming 0 when item_id is absent.
            itemId = root.optInt("item_id");
            String img = root.optString("attachment_address", "");
            if (TextUtils.isEmpty(contentModel)) {
                contentModel = root.optString("content_model");
            }
            if (TextUtils.isEmpty(source)) {
                source = root.optString("source", "");
            }
            // There is no inner catch here, so a malformed attachment_address ends the merge at
            // this point and every later field keeps its old value.
            if (!TextUtils.isEmpty(img)) {
                JSONObject attachmentAddressJObj = new JSONObject(img);
                String imgArr = attachmentAddressJObj.optString("img");
                if (!TextUtils.isEmpty(imgArr)) {
                    JSONArray imgJsonArr = new JSONArray(imgArr);
                    if (imgJsonArr != null && imgJsonArr.length() > 0) {
                        int len = imgJsonArr.length();
                        imgs = new String[len];
                        for (int j = 0; j < len; j++) {
                            imgs[j] = imgJsonArr.getString(j);
                            CommonUtils.handleImageUrl(imgs[j]);
                        }
                    }
                }
            }
            // create_time and its formatted string are only taken while no time is known.
            if (createTime == 0) {
                this.createTime = root.optLong("create_time", 0);
                this.createTimeStr = CommonUtils.formatTime(createTime);
            }
            JSONObject userObject = root.optJSONObject("user");
            if (userObject != null) {
                // With fromWhere 1 the new user data replaces the old and sets userSet. Other
                // sources write the user fields only while userSet is false and leave it false, so
                // one merge with fromWhere 1 locks the user against later merges.
                if (fromWhere == 1) {
                    //用户信息以本次数据为准
                    this.uid = userObject.optString("uid", "");
                    this.avatar = userObject.optString("avatar", "");
                    this.nick = userObject.optString("nick", "");
                    lastUserNick = userObject.optString("last_user_nick", "");
                    lastUserAvatar = userObject.optString("last_user_avatar", "");
                    userKey = userObject.optString("userKey");
                    this.status = userObject.optInt("status");
                    this.isVip = userObject.optInt("vip_status", 0) == 1;
                    this.isExpert = (userObject.optInt("expert_status", 0) == 1);
                    this.userSet = true;
                } else if (!this.userSet) {
                    this.uid = userObject.optString("uid", "");
                    this.avatar = userObject.optString("avatar", "");
                    this.nick = userObject.optString("nick", "");
                    lastUserNick = userObject.optString("last_user_nick", "");
                    lastUserAvatar = userObject.optString("last_user_avatar", "");
                    userKey = userObject.optString("userKey");
                    this.status = userObject.optInt("status", -1);
                    this.isVip = userObject.optInt("vip_status", 0) == 1;
                    this.isExpert = (userObject.optInt("expert_status", 0) == 1);
                    this.userSet = false;
                }
            }
            JSONArray likeJson = root.optJSONArray("praise_list");
            if (likeJson != null && likeJson.length() > 0) {
                praiseList.clear();
                int len = likeJson.length();
                for (int j = 0; j < len; j++) {
                    JSONObject obj = likeJson.getJSONObject(j);
                    PraiseBean likeBean = new PraiseBean();
                    likeBean.parseJson(obj);
                    praiseList.add(likeBean);
                }
            }

            tipGoldCount = root.optInt("tip_gold_count");
            hasTip = root.optInt("has_tip");

            JSONArray appreciateUsersArray = root.optJSONArray("tip_user_list");
            if (appreciateUsersArray != null && appreciateUsersArray.length() > 0) {
                tipUsers.clear();
                int len = appreciateUsersArray.length();
                for (int j = 0; j < len; j++) {
                    JSONObject obj = appreciateUsersArray.getJSONObject(j);
                    AppreciateUserData appreciateUserData = new AppreciateUserData();
                    appreciateUserData.jsonToBean(obj);
                    tipUsers.add(appreciateUserData);
                }
            }

            JSONArray dynamicDetailTags = root.optJSONArray("tag_theme");
            if (dynamicDetailTags != null && dynamicDetailTags.length() > 0) {
                tagList.clear();
                int len = dynamicDetailTags.length();
                for (int j = 0; j < len; j++) {
                    JSONObject obj = dynamicDetailTags.getJSONObject(j);
                    DynamicTagBean dynamicTagBean = new DynamicTagBean();
                    dynamicTagBean.fromJson(obj);
                    tagList.add(dynamicTagBean);
                }
            }
            JSONObject coverJson = root.optJSONObject("cover");
            if (coverJson != null) {
                coverUrl = coverJson.optString("url", "");
                coverWidth = coverJson.optInt("width", 0);
                coverHeight = coverJson.optInt("height", 0);
            }
            JSONObject circleJson = root.optJSONObject("circle");
            if (circleJson != null) {
                circleId = circleJson.optString("id", "");
                circleName = circleJson.optString("name", "");
                circleIsCity = circleJson.optInt("is_city_circle");
            }
            if (this.isLike == 0) {
                this.isLike = root.optInt("is_like", 0);
            }
            if (this.isUnlike == 0) {
                this.isUnlike = root.optInt("is_unlike", 0);
            }
            // Counts are overwritten whenever stats is present, unlike the like flags above.
            JSONObject statsJson = root.optJSONObject("stats");
            if (statsJson != null) {
                likeCount = statsJson.optInt("like", 0);
                unlikeCount = statsJson.optInt("unlike", 0);
                shareCount = statsJson.optInt("share", 0);
                commentCount = statsJson.optInt("comments", 0);
            }
            if (this.isMyPost == 0) {
                this.isMyPost = root.optInt("is_my_post", 0);
            }
            if (this.gdtDisplay == 0) {
                this.gdtDisplay = root.optInt("gdt_display", 0);
            }
            if (root.has("sdk_type")) {
                sdkTypes = "";
                JSONArray tempArr = root.optJSONArray("sdk_type");
                if (tempArr != null) {
                    for (int i = 0; i < tempArr.length(); i++) {
                        if (i == 0) {
                            firstSdkType = tempArr.optString(i, "");
                        } else {
                            sdkTypes += tempArr.optString(i, "");
                            if (i != tempArr.length() - 1) {
                                sdkTypes += ",";
                            }
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(extUrl)) {
                this.extUrl = root.optString("ext_url", "");
            }
            if (isShowTime == 0) {
                isShowTime = root.optInt("is_show_time");
            }
            if (TextUtils.isEmpty(alertsArray)) {
                alertsArray = root.optString("alerts_array", "");
            }
            // A non-empty title always becomes displayText. Otherwise RTEXT posts read summary
            // only while it is empty and always copy it to displayText, and other types take
            // content only while displayText is still empty.
            if (TextUtils.isEmpty(title)) {
                if (this.type.equals("RTEXT")) {
                    if (TextUtils.isEmpty(summary)) {
                        summary = root.optString("summary", "");
                    }
                    displayText = summary;
                } else {
                    if (TextUtils.isEmpty(displayText)) {
                        displayText = root.optString("content", "");
                    }
                }
            } else {
                displayText = title;
            }
            JSONObject videoJson = root.optJSONObject("video");
            if (videoJson != null) {
                parseVideo(videoJson);
            }
            String extendJsonStr = root.optString("extendJson");
            if (!TextUtils.isEmpty(extendJsonStr)) {
                JSONObject extendJson = new JSONObject(extendJsonStr);
                JSONObject duoBaoExtendsJson = extendJson.optJSONObject("duobao_extends");
                if (duoBaoExtendsJson != null) {
                    topImage = duoBaoExtendsJson.optString("top_image");
                }
                JSONObject mediasJson = extendJson.optJSONObject("medias");
                if (mediasJson == null) {
                    String mediasStr = extendJson.optString("medias");
                    if (!TextUtils.isEmpty(mediasStr)) {
                        mediasJson = new JSONObject(mediasStr);
                    }
                }
                if (mediasJson != null) {
                    parseVideo(mediasJson);
                }
                labelName = extendJson.optString("label_name");
                labelId = extendJson.optInt("label_id");
                // postType and postDesc are set only here, defaulting to empty strings when the
                // keys are absent.
                postType = extendJson.optString("post_type", "");
                postDesc = extendJson.optString("post_desc", "");
            }
            JSONObject shareJsonObj = root.optJSONObject("share_json");
            if (shareJsonObj != null){
                shareJson = new LifeShareJsonBean();
                shareJson.parseJson(shareJsonObj);
            }
            // video_tag can turn hasVideoTag on but not off.
            if (!hasVideoTag) {
                hasVideoTag = root.optBoolean("video_tag", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both parsers. Each field is written only while it is still empty or 0, so the
     * first JSON object to supply a value wins, and smallVideoTag can only change from false to
     * true. A non-empty thirdUrl takes precedence over url.
     */
    private void parseVideo(JSONObject videoJson) {
        if (videoJson == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(videoUrl)) {
                videoUrl = videoJson.optString("thirdUrl", "");
            }
            if (TextUtils.isEmpty(videoUrl)) {
                videoUrl = videoJson.optString("url", "");
            }
            if (videoSize == 0) {
                videoSize = videoJson.optLong("size", 0);
            }
            if (videoDuration == 0) {
                videoDuration = videoJson.optInt("duration", 0);
            }
            if (TextUtils.isEmpty(authAvatar)) {
                authAvatar = videoJson.optString("auth_avatar", "");
            }
            if (TextUtils.isEmpty(authName)) {
                authName = videoJson.optString("auth_name", "");
            }
            if (!smallVideoTag) {
                smallVideoTag = videoJson.optBoolean("smallVideoTag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
