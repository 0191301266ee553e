/*
 * Holds one person's birth profile and converts it to and from a flat JSON object, with fromJson
 * reading back the same keys that toJson writes.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthInfo {
    public String avatar;
    public String name;
    public String birthDate;
    public String birthTime;
    public String address;
    public String birthAddress;
    /**
     * -1 marks an unset value and is also what fromJson stores when the key is absent or not a
     * number.
     */
    public int type = -1;
    public int normalType = -1;

    public void fromJson(String jsonStr) {
        // Any parse failure is swallowed; because the JSONObject is built before any field is
        // assigned, malformed input leaves every field as it was.
        try {
            JSONObject json = new JSONObject(jsonStr);
            avatar = json.optString("avatar");
            type = json.optInt("", -1);
            normalType = json.optInt("normal", -1);
            name = json.optString("name");
            birthDate = json.optString("birthDate");
            birthTime = json.optString("birthTime");
            address = json.optString("address");
            birthAddress = json.optString("birth_address");
        } catch (Exception e) {
        }
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("avatar", avatar);
            // Both ints are written as strings, and optInt in fromJson converts such numeric
            // strings back, so a stored 3 reads back as 3.
            json.put("", type + "");
            json.put("normal", normalType + "");
            json.put("name", name);
            json.put("birthDate", birthDate);
            json.put("birthTime", birthTime);
            json.put("address", address);
            json.put("birth_address", birthAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


}
