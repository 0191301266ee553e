/*
 * Holds one ad entry as public fields with defaults and converts it to and from a JSON string.
 * toJsonString builds a JSONObject from the fields, and parseJson fills this same instance from a
 * string and returns it so calls can chain. Several JSON keys differ from the field names, and a
 * few fields accept an older key as a fallback. isAd reads one flag out of the separate JSON
 * string held in extJson. The only state is the instance's own fields.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad entry stored as JSON. toJsonString leaves some fields out, so a round trip loses those.
 */
public class AdDex24Bean implements Serializable {
    public String sdkType;
    public String category = "";
    public String callBackData;
    /**
     * -1 is only the in-memory default; parseJson sets 0 when "id" is missing, because optLong
     * falls back to 0.
     */
    public long id = -1;
    public String dexId = "";
    public String key = "";
    public String clickUrl = "";
    public String desc = "";
    public String title = "";
    public String iconUrl = "";
    public String actionType = "";
    public String actionTitle = "";
    public String npath = "";
    public String returnType = "";
    public int postId = 0;
    public int requireUserId = 0;
    public long redRemindTime = 0;
    public boolean isShowRedPoint = false;
    public int inbox = 1;// 默认值为1
    public int local = 0;
    public int sequence = 0;
    public int show = 0;
    public int flag = 0;
    public int change = 0;
    public long startTime = 0;// 广告的显示开始时间
    /**
     * A fresh bean has no end bound, but parseJson sets 0 when "stopTime" is absent, since optLong
     * has no fallback given there.
     */
    public long stopTime = Long.MAX_VALUE;// 广告的显示结束时间
    public String innerType = "";// 显示的扩展字段
    public int isHot = 0;// 是否显示hot标志
    public String keyName = "";// 广告的key name
    public String banner = "";
    public String dspDownload = "";
    public int isAnchor = 0;// 是否锚点
    public long limitHour = 0;// 广告任务的限定时间，单位：小时
    public int limitView = 0;
    public long delayTime = 0;// 广告启动延迟关闭倒计时时间
    public String extraText = "";
    public String advertiser = "";// 广告商的名称
    public String bannerCArc = "";
    public String bannerCBut = "";
    public String postShare = "";// 广告是否可以进行分享
    public String music = "";// 广告的背景音乐
    public int fixOrder = 0;
    public String shape = "";// 广告的固定样式
    public String musicName = "";// 音乐名称
    public String musicSinger = "";// 歌手名称
    public String musicUrlAction = "";// 背景音乐的url
    public String musicFrom = "";// 音乐来源
    public String musicSourceUrl = "";// 音乐来源地址
    public String images = "";// 多个图片
    public int totalPage = 0;// 图片总数
    public int pageSize = 0;
    public String shapeJson = "";
    public String viewOther = "";// 感知上报
    public String clickOther = "";// 点击上报
    /**
     * parseJson also uses 1 as its fallback, so a missing "flagNum" keeps this default instead of
     * becoming 0.
     */
    public int flagNum = 1;// 广告标志的个数
    public String subtitle = "";
    public String extJson = "";
    public String domain = "";
    public int order = 0;
    public String contentModel = ""; //广告样式

    public AdDex24Bean() {
    }

    /**
     * Sets only the six local-state fields; every other field keeps its declared default until
     * parseJson runs.
     */
    public AdDex24Bean(long id, int local, int sequence, int show, int flag, int change) {
        this.id = id;
        this.local = local;
        this.sequence = sequence;
        this.show = show;
        this.flag = flag;
        this.change = change;
    }

    /**
     * Written under dexid, requireUserid, sdk_type, is_anchor, page_size and content_model.
     * fixOrder, local, sequence, show, flag and change are never written.
     */
    public String toJsonString() {
        // A null String value given to JSONObject.put removes the key, so a null sdkType or
        // callBackData leaves that key out of the output.
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("dexid", dexId);
            obj.put("key", key);
            obj.put("desc", desc);
            // clickUrl is written as "clickUrl"; parseJson reads it from "actionUrl" and falls
            // back to this key when "actionUrl" is absent.
            obj.put("clickUrl", clickUrl);
            obj.put("actionTitle", actionTitle);
            obj.put("title", title);
            obj.put("iconUrl", iconUrl);
            obj.put("actionType", actionType);
            obj.put("npath", npath);
            obj.put("postId", postId);
            obj.put("returnType", returnType);
            obj.put("requireUserid", requireUserId);
            obj.put("redRemindTime", redRemindTime);
            obj.put("isShowRedPoint", isShowRedPoint);
            obj.put("inbox", inbox);
            obj.put("innerType", innerType);
            obj.put("isHot", isHot);
            obj.put("keyName", keyName);
            obj.put("banner", banner);
            // sdkType starts as null, so it is only written once it has been set or parsed.
            obj.put("sdk_type", sdkType);
            // callBackData is written as "callBackData"; parseJson falls back to it when
            // "callbackData" is absent.
            obj.put("callBackData", callBackData);
            obj.put("is_anchor", isAnchor);
            obj.put("advertiser", advertiser);
            obj.put("postShare", postShare);
            obj.put("bannerCArc", bannerCArc);
            obj.put("bannerCBut", bannerCBut);
            obj.put("music", music);
            // limitHour is written as "limitHour"; parseJson falls back to it when "limitTime" is
            // absent.
            obj.put("limitHour", limitHour);
            obj.put("limitView", limitView);
            obj.put("delayTime", delayTime);
            obj.put("startTime", startTime);
            obj.put("stopTime", stopTime);
            obj.put("shape", shape);
            obj.put("musicName", musicName);
            obj.put("musicSinger", musicSinger);
            obj.put("musicUrlAction", musicUrlAction);
            obj.put("musicFrom", musicFrom);
            obj.put("shapeJson", shapeJson);
            obj.put("musicSourceUrl", musicSourceUrl);
            obj.put("images", images);
            obj.put("totalPage", totalPage);
            obj.put("page_size", pageSize);
            obj.put("viewOther", viewOther);
            obj.put("clickOther", clickOther);
            obj.put("dspDownload", dspDownload);
            obj.put("flagNum", flagNum);
            obj.put("subtitle", subtitle);
            obj.put("extJson", extJson);
            obj.put("order", order);
            obj.put("domain", domain);
            obj.put("content_model", contentModel);
        } catch (JSONException e) {
            // On failure the partly filled object is still serialized and returned, not an empty
            // string.
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Each key that is absent gets optString's "" or optInt/optLong's 0, replacing the current
     * value, except inbox, flagNum and limitView, which have their own fallbacks. If str is not
     * valid JSON, the constructor throws, the exception is logged, and every field keeps its
     * previous value. The same instance is returned in both cases.
     */
    public AdDex24Bean parseJson(String str) {
        try {
            JSONObject json = new JSONObject(str);
            id = json.optLong("id");
            dexId = json.optString("dexid");
            key = json.optString("key");
            // The fallback is computed first. {"clickUrl":"a"} gives "a",
            // {"actionUrl":"b","clickUrl":"a"} gives "b", and neither key gives "".
            clickUrl = json.optString("actionUrl", json.optString("clickUrl"));
            actionTitle = json.optString("actionTitle");
            desc = json.optString("desc");
            title = json.optString("title");
            iconUrl = json.optString("iconUrl");
            actionType = json.optString("actionType");
            npath = json.optString("npath");
            returnType = json.optString("returnType");
            postId = json.optInt("postId");
            requireUserId = json.optInt("requireUserid");
            redRemindTime = json.optLong("redRemindTime");
            // Uses has() so that a missing key restores the default of 1 rather than optInt's 0.
            // An explicit 0 is still kept.
            if (json.has("inbox"))
                inbox = json.optInt("inbox");
            else
                inbox = 1;
            innerType = json.optString("innerType");
            isHot = json.optInt("isHot");
            keyName = json.optString("keyName");
            banner = json.optString("banner");
            // Unlike the field's null default, this always leaves a string, so after parsing
            // "sdk_type" is always written back.
            sdkType = json.optString("sdk_type");
            // The lower-case "callbackData" wins over "callBackData". If both are missing the
            // field becomes "", not null.
            callBackData = json.optString("callbackData", json.optString("callBackData"));
            isAnchor = json.optInt("is_anchor");
            advertiser = json.optString("advertiser");
            postShare = json.optString("postShare");
            bannerCArc = json.optString("bannerCArc");
            bannerCBut = json.optString("bannerCBut");
            // "limitTime" wins, then "limitHour", then 0. For example, {"limitHour":3} gives 3 and
            // {"limitTime":5,"limitHour":3} gives 5.
            limitHour = json.optLong("limitTime", json.optLong("limitHour", 0));
            limitView = json.optInt("limitView", 0);
            music = json.optString("music");
            delayTime = json.optLong("delayTime", 0);
            startTime = json.optLong("startTime");
            stopTime = json.optLong("stopTime");
            // Read here but not written by toJsonString, so reparsing that output gives 0.
            fixOrder = json.optInt("fixOrder");
            shape = json.optString("shape");
            musicName = json.optString("musicName");
            musicSinger = json.optString("musicSinger");
            musicUrlAction = json.optString("musicUrlAction");
            musicFrom = json.optString("musicFrom");
            shapeJson = json.optString("shapeJson");
            musicSourceUrl = json.optString("musicSourceUrl");
            images = json.optString("images");
            totalPage = json.optInt("totalPage");
            pageSize = json.optInt("page_size");
            viewOther = json.optString("viewOther");
            clickOther = json.optString("clickOther");
            dspDownload = json.optString("dspDownload");
            flagNum = json.optInt("flagNum", 1);
            subtitle = json.optString("subtitle");
            extJson = json.optString("extJson");
            order = json.optInt("order");
            domain = json.optString("domain");
            contentModel = json.optString("content_model");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        // Prints clickUrl under the label actionUrl and includes the local-state fields that the
        // JSON form does not carry.
        return "AdDex24Bean{" +
                "id=" + id +
                ", dexid='" + dexId + '\'' +
                ", key='" + key + '\'' +
                ", actionUrl='" + clickUrl + '\'' +
                ", actionTitle='" + actionTitle + '\'' +
                ", desc='" + desc + '\'' +
                ", title='" + title + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", actionType='" + actionType + '\'' +
                ", npath='" + npath + '\'' +
                ", returnType='" + returnType + '\'' +
                ", postId='" + postId + '\'' +
                ", requireUserid=" + requireUserId +
                ", redRemindTime=" + redRemindTime +
                ", isShowRedPoint=" + isShowRedPoint +
                ", inbox=" + inbox +
                ", local=" + local +
                ", sequence=" + sequence +
                ", show=" + show +
                ", flag=" + flag +
                ", change=" + change +
                ", innerType='" + innerType + '\'' +
                ", isHot=" + isHot +
                ", keyName='" + keyName + '\'' +
                ", banner='" + banner + '\'' +
                ", sdk_type='" + sdkType + '\'' +
                ", limitHour='" + limitHour + '\'' +
                ", limitView='" + limitView + '\'' +
                ", delayTime=" + delayTime + '\'' +
                ", shape=" + shape + '\'' +
                ", shapeJson=" + shapeJson + '\'' +
                ", viewOther=" + viewOther + '\'' +
                ", clickOther=" + clickOther + '\'' +
                ", dspDownload=" + dspDownload + '\'' +
                '}';
    }

    /**
     * Returns true only when extJson is non-empty, parses as a JSON object and has is_ad equal to
     * 1. An empty string, invalid JSON, a missing key or any other value gives false. Parse errors
     * are logged, not thrown.
     */
    public boolean isAd() {
        boolean isAdType = false;
        if (!TextUtils.isEmpty(extJson))
            try {
                JSONObject jsonObject = new JSONObject(extJson);
                int is_ad = jsonObject.optInt("is_ad");
                isAdType = is_ad == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return isAdType;
    }

}
