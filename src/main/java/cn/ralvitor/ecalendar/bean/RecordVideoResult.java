package cn.ralvitor.ecalendar.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the camera screen captured: type 1 a video (its path, cover, size and length in ms), type 2
 * a photo (its path).
 */
public class RecordVideoResult implements Parcelable {
    public int type;
    public String imagePath;
    public String videoPath;
    public String coverPath;
    public int width;
    public int height;
    public int duration;

    public RecordVideoResult() {
    }

    protected RecordVideoResult(Parcel in) {
        type = in.readInt();
        imagePath = in.readString();
        videoPath = in.readString();
        coverPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(imagePath);
        dest.writeString(videoPath);
        dest.writeString(coverPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordVideoResult> CREATOR = new Creator<RecordVideoResult>() {
        @Override
        public RecordVideoResult createFromParcel(Parcel in) {
            return new RecordVideoResult(in);
        }

        @Override
        public RecordVideoResult[] newArray(int size) {
            return new RecordVideoResult[size];
        }
    };
}
