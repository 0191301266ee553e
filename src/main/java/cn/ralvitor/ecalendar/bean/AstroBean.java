/*
 * Holds one horoscope reading: text fields for the various fortunes and lucky items, four integer
 * scores and a statue code, with a JSON round trip through toJson and parseJson. Two scores are
 * stored under keys that differ from their field names: aiqingfen under "aiqing" and gongzuofen
 * under "gongzuo". Both methods therefore have to change together. getCacheKey returns one
 * constant that does not depend on the content.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AstroBean {
    public String aiqingyun = "";
    public String benyuelieshi = "";
    public String benyueyoushi = "";
    public String caiyun = "";
    public String date = "";
    public String supei = "";
    public String type = "";
    public String jiangkang = "";
    public String shiyeyun = "";
    public String yunshi = "";
    public String kaiyunfangwei = "";
    public String xinyunyanse = "";
    public String xingyunshuzi = "";
    public String xingyunyuefen = "";
    public String websiteTitle = "";
    public String websiteUrl = "";
    /**
     * Scores default to 0, and parseJson also gives 0 when a key is missing or not numeric.
     */
    public int aiqingfen = 0;
    public int gongzuofen = 0;
    public int licai = 0;
    public int zonghe = 0;

    public int statue = 0;

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("statue", this.statue);
            jsonObject.put("zonghe", this.zonghe);
            jsonObject.put("aiqing", this.aiqingfen);
            jsonObject.put("gongzuo", this.gongzuofen);
            jsonObject.put("licai", this.licai);
            jsonObject.put("date", this.date);
            jsonObject.put("type", this.type);
            jsonObject.put("jiangkang", this.jiangkang);
            jsonObject.put("xinyunyanse", this.xinyunyanse);
            jsonObject.put("xingyunshuzi", this.xingyunshuzi);
            jsonObject.put("supei", this.supei);
            jsonObject.put("yunshi", this.yunshi);
            jsonObject.put("aiqingyun", this.aiqingyun);
            jsonObject.put("shiyeyun", this.shiyeyun);
            jsonObject.put("caiyun", this.caiyun);
            jsonObject.put("kaiyunfangwei", this.kaiyunfangwei);
            jsonObject.put("benyueyoushi", this.benyueyoushi);
            jsonObject.put("benyuelieshi", this.benyuelieshi);
            jsonObject.put("xingyunyuefen", this.xingyunyuefen);
            jsonObject.put("websiteTitle", this.websiteTitle);
            jsonObject.put("websiteUrl", this.websiteUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * A null string returns this untouched. Invalid JSON makes the constructor throw; the
     * exception is caught and every field keeps its earlier value. Otherwise every field is
     * overwritten, with missing keys becoming 0 through optInt or an empty string through
     * optString. Both paths return this, so the call can be chained after new AstroBean().
     */
    public AstroBean parseJson(String jsonMsg) {
        if (jsonMsg != null) {
            try {
                JSONObject json = new JSONObject(jsonMsg);
                this.statue = json.optInt("statue");
                this.zonghe = json.optInt("zonghe");
                this.aiqingfen = json.optInt("aiqing");
                this.gongzuofen = json.optInt("gongzuo");
                this.licai = json.optInt("licai");
                this.date = json.optString("date");
                this.type = json.optString("type");
                this.jiangkang = json.optString("jiangkang");
                this.xinyunyanse = json.optString("xinyunyanse");
                this.xingyunshuzi = json.optString("xingyunshuzi");
                this.supei = json.optString("supei");
                this.yunshi = json.optString("yunshi");
                this.aiqingyun = json.optString("aiqingyun");
                this.shiyeyun = json.optString("shiyeyun");
                this.caiyun = json.optString("caiyun");
                this.kaiyunfangwei = json.optString("kaiyunfangwei");
                this.benyueyoushi = json.optString("benyueyoushi");
                this.benyuelieshi = json.optString("benyuelieshi");
                this.xingyunyuefen = json.optString("xingyunyuefen");
                this.websiteTitle = json.optString("websiteTitle");
                this.websiteUrl = json.optString("websiteUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
        return this;
    }

    /**
     * Returns the same constant for every instance, whatever its type or date, so anything keyed
     * by it cannot tell readings apart.
     */
    public String getCacheKey() {
        return "astroBean_2";
    }
}
