/*
 * Holds one air-quality reading as strings and converts it to and from JSON in two layouts. The
 * full layout (toJson/parseJson) uses readable keys and carries all eleven fields. The compact
 * layout (toCompactJson/parseCompactJson) uses keys k0 to k7 plus aqi_zh and carries nine fields,
 * leaving out suggest and majorPollutants. Each writer pairs with the reader of the same layout,
 * so a key change must be made in both.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AirQuality {

	public String aqi = "";
	public String pm25 = "";
	public String suggest = "";
	public String majorPollutants = "";
	public String o3= "";
	public String pm10 = "";
	public String so2 ="";
	public String no2 = "";
	public String time="";
	public String quality = "";
	public String co = "";
	
	public AirQuality(){
		
	}
	
	public String toJson()
	{
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("aqi", aqi);
			jsonObj.put("pm25", pm25);
			jsonObj.put("suggest", suggest);
			// The key starts with a capital M here and in parseJson, so both must change together.
			jsonObj.put("MajorPollutants", majorPollutants);
            jsonObj.put("o3", o3);
            jsonObj.put("pm10", pm10);
            jsonObj.put("so2", so2);
            jsonObj.put("no2", no2);
            jsonObj.put("time", time);
            jsonObj.put("quality", quality);
            jsonObj.put("co", co);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}
	
	public void parseJson(String json)
	{
		try {
			// Malformed input fails here, before any field is assigned, so the object keeps its
			// old values; a missing key later becomes an empty string.
			JSONObject jsonObj = new JSONObject(json);
			aqi = jsonObj.optString("aqi");
			pm25 = jsonObj.optString("pm25");
			suggest = jsonObj.optString("suggest");
			majorPollutants = jsonObj.optString("MajorPollutants");
			o3 = jsonObj.optString("o3");
			pm10 = jsonObj.optString("pm10");
			so2 = jsonObj.optString("so2");
			no2 = jsonObj.optString("no2");
			time = jsonObj.optString("time");
			quality = jsonObj.optString("quality");
			co = jsonObj.optString("co");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void parseCompactJson(String json)
	{
		try {
			// suggest and majorPollutants are not read here and keep whatever they held before.
			JSONObject jsonObj = new JSONObject(json);
			time = jsonObj.optString("k0");
			so2 = jsonObj.optString("k1");
			no2 = jsonObj.optString("k2");
			pm10 = jsonObj.optString("k3");
			co= jsonObj.optString("k4");
			o3 = jsonObj.optString("k5");
			pm25 = jsonObj.optString("k6");
			aqi = jsonObj.optString("k7");
			quality = jsonObj.optString("aqi_zh");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String toCompactJson()
	{
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("k0", time);
            jsonObj.put("k1", so2);
            jsonObj.put("k2", no2);
            jsonObj.put("k3", pm10);
            jsonObj.put("k4", co);
            jsonObj.put("k5", o3);
            jsonObj.put("k6", pm25);
            jsonObj.put("k7", aqi);
            jsonObj.put("aqi_zh", quality);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}
}
