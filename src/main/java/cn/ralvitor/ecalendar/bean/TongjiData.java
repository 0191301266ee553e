/*
 * Carries one statistics event record across Android components through a Parcel; writeToParcel
 * and CREATOR must read and write the fields in the same order.
 */
package cn.ralvitor.ecalendar.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TongjiData implements Parcelable {
    public String eventType = "";  // 点击事件类型
    //基本分类id
    public int cId;
    //md（模块ID）
    public int md;
    public int isAnchor;
    public String pos = "";
    public String args = "";

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is string, int, int, int, string, string; createFromParcel reads in that
        // order, so adding or moving a field means changing both.
        dest.writeString(eventType);
        dest.writeInt(cId);
        dest.writeInt(md);
        dest.writeInt(isAnchor);
        dest.writeString(pos);
        dest.writeString(args);
    }

    @Override
    public String toString() {
        // Labels use snake_case names rather than the Java field names.
        return "TongjiData{" +
                "event_type='" + eventType + '\'' +
                ", c_id=" + cId +
                ", md=" + md +
                ", is_anchor=" + isAnchor +
                ", pos='" + pos + '\'' +
                ", args='" + args + '\'' +
                '}';
    }

    /**
     * Required by Parcelable; newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<TongjiData> CREATOR = new Creator<TongjiData>() {
        @Override
        public TongjiData createFromParcel(Parcel in) {
            TongjiData TongjiData = new TongjiData();
            TongjiData.eventType = in.readString();
            TongjiData.cId = in.readInt();
            TongjiData.md = in.readInt();
            TongjiData.isAnchor = in.readInt();
            TongjiData.pos = in.readString();
            TongjiData.args = in.readString();
            return TongjiData;
        }

        @Override
        public TongjiData[] newArray(int size) {
            return new TongjiData[size];
        }
    };
}
