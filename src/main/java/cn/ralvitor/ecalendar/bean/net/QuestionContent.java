/*
 * Carries a question's editable fields between Android components as a Parcelable. setDetail fills
 * it from a QuesDetailBean and turns the image list into a JSON string. writeToParcel and the
 * Parcel constructor then move the fields across in one fixed order.
 */
package cn.ralvitor.ecalendar.bean.net;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ralvitor.ecalendar.utils.JsonUtils;

public class QuestionContent implements Parcelable {


    /**
     * hide : 是否匿名 0-匿名 1-不匿名
     * images : 图片
     * reward_level : 悬赏档位
     * title : 标题
     * address : 地址
     * lat : 纬度
     * lon : 经度
     * city_key : 城市key
     * id : 问题id
     */

    public int hide;
    public String images;
    public int reward_level;
    public String title;
    public String address;
    public String lat;
    public String lon;
    public String city_key;
    public String id;
    public int money;

    public QuestionContent() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, ending with money. Adding or
     * reordering a field in one place without the other shifts every later value.
     */
    protected QuestionContent(Parcel in) {
        hide = in.readInt();
        images = in.readString();
        reward_level = in.readInt();
        title = in.readString();
        address = in.readString();
        lat = in.readString();
        lon = in.readString();
        city_key = in.readString();
        id = in.readString();
        money = in.readInt();
    }


    /**
     * money is not copied, so it keeps whatever value it had, and hide comes from hide_status. A
     * null argument throws NullPointerException on the first field read.
     */
    public void setDetail(QuesDetailBean quesDetailBean) {
        this.title = quesDetailBean.title;
        this.id = quesDetailBean.id;
        // The image list is stored as JSON text so it can cross the Parcel as a single string.
        this.images = JsonUtils.toJson(quesDetailBean.images);
        this.city_key = quesDetailBean.city_key;
        this.reward_level = quesDetailBean.reward_level;
        this.lat = quesDetailBean.lat;
        this.lon = quesDetailBean.lon;
        this.hide = quesDetailBean.hide_status;
        this.address = quesDetailBean.address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hide);
        dest.writeString(images);
        dest.writeInt(reward_level);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(lat);
        dest.writeString(lon);
        dest.writeString(city_key);
        dest.writeString(id);
        dest.writeInt(money);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Used by Parcel readers to rebuild instances through the protected constructor.
     */
    public static final Creator<QuestionContent> CREATOR = new Creator<QuestionContent>() {
        @Override
        public QuestionContent createFromParcel(Parcel in) {
            return new QuestionContent(in);
        }

        @Override
        public QuestionContent[] newArray(int size) {
            return new QuestionContent[size];
        }
    };
}
