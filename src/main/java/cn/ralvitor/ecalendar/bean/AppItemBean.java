/*
 * Describes one app or link entry (package, icon, action URL, download count, version and so on)
 * and converts it to and from a flat JSON string whose keys equal the field names. iconBitmap is
 * held only in memory: toJson skips it and recycleIcon frees it. formatDownCount shortens a
 * download count for display.
 */
package cn.ralvitor.ecalendar.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppItemBean {
    public static final String TYPE_APK = "apk";
    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_URL = "url";
    public int id;
    public String key = "";
    public String keyName = "";
    public String title = "";
    public String pkg = "";
    public String iconUrl = "";
    public String actionUrl = "";
    public String banner = "";
    public Bitmap iconBitmap;
    public String size = "";
    public String downCount = "";
    public String desc = "";
    public String details = "";
    public String images = "";
    public String vername = "";
    public String vercode = "";
    public String returnType = "";
    public String npath = "";
    public int requireUserid = 0;
    /**
     * Defaults to 1 here, and fromJson sets it to 1 again when the page key is missing.
     */
    public int page = 1;

    /**
     * Writes every field except iconBitmap, under the same keys that fromJson reads back.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("key", this.key);
            jsonObject.put("keyName", this.keyName);
            jsonObject.put("title", this.title);
            jsonObject.put("pkg", this.pkg);
            jsonObject.put("iconUrl", this.iconUrl);
            jsonObject.put("actionUrl", this.actionUrl);
            jsonObject.put("banner", this.banner);
            jsonObject.put("size", this.size);
            jsonObject.put("downCount", this.downCount);
            jsonObject.put("desc", this.desc);
            jsonObject.put("details", this.details);
            jsonObject.put("images", this.images);
            jsonObject.put("vername", this.vername);
            jsonObject.put("vercode", this.vercode);
            jsonObject.put("returnType", this.returnType);
            jsonObject.put("npath", this.npath);
            jsonObject.put("page", this.page);
            jsonObject.put("requireUserid", this.requireUserid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * A null or empty string leaves every field as it is. Otherwise each key that is present is
     * read with getInt or getString, and each missing key resets its field to a default: 0 for id
     * and requireUserid, 1 for page, an empty string for the rest. A value that cannot be
     * converted throws JSONException, which is caught here, so fields before that key are updated
     * and those after it keep their old values. Invalid JSON text changes nothing.
     */
    public void fromJson(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int requireUserid = 0;
                this.id = jsonObject.has("id") ? jsonObject.getInt("id") : 0;
                this.key = jsonObject.has("key") ? jsonObject.getString("key") : "";
                this.keyName = jsonObject.has("keyName") ? jsonObject.getString("keyName") : "";
                this.title = jsonObject.has("title") ? jsonObject.getString("title") : "";
                this.pkg = jsonObject.has("pkg") ? jsonObject.getString("pkg") : "";
                this.iconUrl = jsonObject.has("iconUrl") ? jsonObject.getString("iconUrl") : "";
                this.actionUrl = jsonObject.has("actionUrl") ? jsonObject.getString("actionUrl") : "";
                this.banner = jsonObject.has("banner") ? jsonObject.getString("banner") : "";
                this.size = jsonObject.has("size") ? jsonObject.getString("size") : "";
                this.downCount = jsonObject.has("downCount") ? jsonObject.getString("downCount") : "";
                this.desc = jsonObject.has("desc") ? jsonObject.getString("desc") : "";
                this.details = jsonObject.has("details") ? jsonObject.getString("details") : "";
                this.images = jsonObject.has("images") ? jsonObject.getString("images") : "";
                this.vername = jsonObject.has("vername") ? jsonObject.getString("vername") : "";
                this.vercode = jsonObject.has("vercode") ? jsonObject.getString("vercode") : "";
                this.returnType = jsonObject.has("returnType") ? jsonObject.getString("returnType") : "";
                this.npath = jsonObject.has("npath") ? jsonObject.getString("npath") : "";
                this.page = jsonObject.has("page") ? jsonObject.getInt("page") : 1;
                if (jsonObject.has("requireUserid")) {
                    requireUserid = jsonObject.getInt("requireUserid");
                }
                this.requireUserid = requireUserid;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works on the argument, not the downCount field. The count is shortened only when integer
     * division by 10000 gives more than 1: "35000" gives 3 and becomes "3万", while "15000" gives 1
     * and is returned as it came. Text that Integer.parseInt rejects, including values past the
     * int range, is also returned unchanged.
     */
    public String formatDownCount(String downCount) {
        if (TextUtils.isEmpty(downCount)) {
            return "";
        }
        try {
            int d = Integer.parseInt(downCount);
            return d / 10000 > 1 ? (d / 10000) + "万" : downCount;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return downCount;
        }
    }

    /**
     * Recycles the bitmap and drops the reference, so a second call does nothing. A bitmap that
     * was already recycled elsewhere stays referenced.
     */
    public void recycleIcon() {
        if (this.iconBitmap != null && !this.iconBitmap.isRecycled()) {
            this.iconBitmap.recycle();
            this.iconBitmap = null;
        }
    }
}
