/*
 * Holds one app entry's descriptive fields and converts them to and from JSON. toJson and fromJson
 * share the same keys, with "id" for appId and "vername"/"vercode" for the version fields, so a
 * string written by toJson reads back into the same values. fillFromJson reads a JSON object with
 * those same keys but expects "images" as an array and reads "vercode" as text. formatCount uses
 * none of the fields and only shortens a numeric count string.
 */
package cn.ralvitor.ecalendar.bean;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoBean {
    public int appId;
    public String key = "";
    public String title = "";
    public String pkg = "";
    public String icon = "";
    public String actionUrl = "";
    public String banner = "";
    public String size = "";
    public String desc = "";
    public String details = "";
    public String images = "";
    public String versionName = "";
    public int versionCode = 0;

    /**
     * JSONException is only printed, so the returned string holds whatever was put before the
     * failure.
     */
    public String toJson(){
        JSONObject json = new JSONObject();

        try {
            json.put("id", appId);
            json.put("key", key);
            json.put("title", title);
            json.put("pkg", pkg);
            json.put("icon", icon);
            json.put("actionUrl", actionUrl);
            json.put("banner", banner);
            json.put("size", size);
            json.put("desc", desc);
            json.put("details", details);
            json.put("images", images);
            json.put("vername", versionName);
            json.put("vercode", versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Null or empty input leaves every field as it was. Otherwise each absent key resets its field
     * to 0 or "" instead of keeping the old value. A getInt or getString that fails on a mistyped
     * value stops the parse there: earlier fields are already updated and later ones keep their
     * old values.
     */
    public void fromJson(String input){
        if(TextUtils.isEmpty(input)){
            return;
        }

        try {
            JSONObject json = new JSONObject(input);
            appId = json.has("id") ? json.getInt("id") : 0;
            key = json.has("key") ? json.getString("key") : "";
            title = json.has("title") ? json.getString("title") : "";
            pkg = json.has("pkg") ? json.getString("pkg") : "";
            icon = json.has("icon") ? json.getString("icon") : "";
            actionUrl = json.has("actionUrl") ? json.getString("actionUrl") : "";
            banner = json.has("banner") ? json.getString("banner") : "";
            size = json.has("size") ? json.getString("size") : "";
            desc = json.has("desc") ? json.getString("desc") : "";
            details = json.has("details") ? json.getString("details") : "";
            images = json.has("images") ? json.getString("images") : "";
            versionName = json.has("vername") ? json.getString("vername") : "";
            versionCode = json.has("vercode") ? json.getInt("vercode") : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Empty input gives "0", and text that does not parse as an int is returned unchanged. Only a
     * quotient above 1 is shortened. For example, "25000" gives 25000 / 10000 = 2, which returns
     * "2万", while "15000" gives 1 and comes back as "15000".
     */
    public String formatCount(String count){
        if(TextUtils.isEmpty(count)){
            return "0";
        }
        int value = 0;
        try{
            value = Integer.parseInt(count);
        }catch (NumberFormatException e){
            e.printStackTrace();
            return count;
        }
        int tempLevel = value / 10000;
        if(tempLevel > 1){
            return tempLevel + "万";
        }
        return count;
    }
    /**
     * Null json leaves the fields untouched. Any exception, including a failed vercode parse, is
     * swallowed silently, so fields assigned before the failure keep their new values.
     */
    public void fillFromJson(Context context, JSONObject json){
        if(null == json){
            return;
        }
        try{
            appId = json.has("id") ? json.getInt("id") : 0;
            key = json.has("key") ? json.getString("key") : "";
            title = json.has("title") ? json.getString("title") : "";
            pkg = json.has("pkg") ? json.getString("pkg") : "";
            icon = json.has("icon") ? json.getString("icon") : "";
            actionUrl = json.has("actionUrl") ? json.getString("actionUrl") : "";
            banner = json.has("banner") ? json.getString("banner") : "";
            size = json.has("size") ? json.getString("size") : "";
            desc = json.has("desc") ? json.getString("desc") : "";
            details = json.has("details") ? json.getString("details") : "";

            // The array is flattened into one comma-joined string, e.g. ["a.png","b.png"] becomes
            // "a.png,b.png", and an empty array gives "".
            if(json.has("images")){
                JSONArray array = json.getJSONArray("images");
                StringBuffer sb = new StringBuffer();
                for(int i = 0, len = array.length(); i < len; i++){
                    if(i > 0){
                        sb.append(",");
                    }
                    sb.append(array.getString(i));
                }
                images = sb.toString();
            }else{
                images = "";
            }

            versionName = json.has("vername") ? json.getString("vername") : "";
            // The value is read as a string and then parsed, so both "12" and 12 give 12.
            // Non-numeric text throws and ends the method with versionCode unchanged.
            if(json.has("vercode")){
                versionCode = Integer.parseInt(json.getString("vercode"));
            }else{
                versionCode = 0;
            }
        }catch (Exception e){
        }
    }
}
