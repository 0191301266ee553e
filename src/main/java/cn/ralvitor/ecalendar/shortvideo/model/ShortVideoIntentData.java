package cn.ralvitor.ecalendar.shortvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;

/**
 * The one video that ShortVideoDetailActivity opens when it is started with a VideoSource, carried
 * in the intent.
 */
public class ShortVideoIntentData implements Parcelable {
    private final String postId;
    private final String itemId;
    private final String imgUrl;
    private final String title;

    public ShortVideoIntentData(VideoSource source) {
        this(source.getPostId(), source.getItemId(), source.getImgUrl(), source.getTitle());
    }

    private ShortVideoIntentData(String postId, String itemId, String imgUrl, String title) {
        this.postId = postId;
        this.itemId = itemId;
        this.imgUrl = imgUrl;
        this.title = title;
    }

    /** The video as a feed item; ids that are not numbers count as 0. */
    public Life_ItemBean toItemBean() {
        Life_ItemBean bean = new Life_ItemBean();
        bean.postId = parse(postId);
        bean.itemId = parse(itemId);
        bean.title = title == null ? "" : title;
        bean.imgs = new ArrayList<>();
        if (imgUrl != null && imgUrl.length() > 0) {
            bean.imgs.add(imgUrl);
        }
        return bean;
    }

    private static long parse(String id) {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(postId);
        dest.writeString(itemId);
        dest.writeString(imgUrl);
        dest.writeString(title);
    }

    public static final Creator<ShortVideoIntentData> CREATOR = new Creator<ShortVideoIntentData>() {
        @Override
        public ShortVideoIntentData createFromParcel(Parcel in) {
            return new ShortVideoIntentData(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ShortVideoIntentData[] newArray(int size) {
            return new ShortVideoIntentData[size];
        }
    };
}
