/*
 * Carries a shop's icon, title, address and id between screens as a Parcelable. setShopData fills
 * the four strings from a ShopInfo. writeToParcel writes them, and the Parcel constructor reads
 * them back in the same order. CREATOR is the static field Android calls to rebuild single objects
 * and arrays.
 */
package cn.ralvitor.ecalendar.bean.gson.intent;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ralvitor.ecalendar.tools.life.fishpool.ShopInfo;

/**
 * Intent传递的参数类
 */
public class IntentTradeInfo implements Parcelable {
    public String icon;
    public String title;
    public String address;
    public String id;

    public IntentTradeInfo() {
    }

    /**
     * The reads must follow the writeToParcel order exactly (icon, title, address, id). A new
     * field must go in the same position in both methods, or the values shift into the wrong
     * fields.
     */
    protected IntentTradeInfo(Parcel in) {
        icon = in.readString();
        title = in.readString();
        address = in.readString();
        id = in.readString();

    }

    public static final Creator<IntentTradeInfo> CREATOR = new Creator<IntentTradeInfo>() {
        @Override
        public IntentTradeInfo createFromParcel(Parcel in) {
            return new IntentTradeInfo(in);
        }

        @Override
        public IntentTradeInfo[] newArray(int size) {
            return new IntentTradeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(id);
    }

    /**
     * A null shopInfo leaves every field unchanged. Only the first photo's url becomes the icon,
     * and a null or empty photo list keeps the previous icon. address joins adname and type with
     * no separator, so "District" and "Cafe" give "DistrictCafe". A null part becomes the text
     * "null".
     */
    public void setShopData(ShopInfo shopInfo) {
        if (shopInfo == null) {
            return;
        }
        title = shopInfo.getName();
        id = shopInfo.getId();
        if (shopInfo.getPhotos() != null && shopInfo.getPhotos().size() > 0) {
            icon = shopInfo.getPhotos().get(0).url;
        }
        address = shopInfo.getAdname() + shopInfo.getType();
    }
}
