/*
 * Holds one day's forecast, split into day and night halves, and converts it to and from a flat
 * JSON object. toJson and parseJson use the same key set, and several keys differ from the field
 * names, so a value written by one is read back by the other. toString returns that same JSON.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyWeather{

	public String date = "";
	public String high = "";
	public String low = "";
	public String dayType = "";
	public String dayWind = "";
	public String dayWindLevel = "";
	public String dayBgPic = "";
	public String daySmPic = "";
	public String dayNotice = "";
	public int dayIcon = 0;
	public String nightType = "";
	public String nightWind = "";
	public String nightWindLevel = "";
	public int nightIcon = 0;
	public String nightBgPic = "";
	public String nightSmPic = "";
	public String nightNotice = "";
	public String sunrise = "";
	public String sunset = "";
	public boolean yesterday = false;
	public String aqi = "";
	public String forecastUrl = "";
	public String forecastAirUrl = "";
	
	public DailyWeather(){
		
	}

	public String toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("date", date);
			jsonObj.put("high", high);
			jsonObj.put("low", low);
			jsonObj.put("sunrise", sunrise);
			jsonObj.put("sunset", sunset);
			// The type and wind keys are lower-case and shortened (dayWind is stored under dayfx
			// and dayWindLevel under dayfl), while the picture and notice keys keep camel case.
			// parseJson must use exactly the same spellings.
			jsonObj.put("daytype", dayType);
			jsonObj.put("dayfx", dayWind);
			jsonObj.put("dayfl", dayWindLevel);
			jsonObj.put("dayicon", dayIcon);
			jsonObj.put("dayBgPic", dayBgPic);
			jsonObj.put("daySmPic", daySmPic);
			jsonObj.put("nightBgPic", nightBgPic);
			jsonObj.put("nightSmPic", nightSmPic);
			jsonObj.put("nighttype", nightType);
			jsonObj.put("nightfx", nightWind);
			jsonObj.put("nightfl", nightWindLevel);
			jsonObj.put("nighticon", nightIcon);
			jsonObj.put("yesterday", yesterday);
			jsonObj.put("nightNotice", nightNotice);
			jsonObj.put("dayNotice", dayNotice);
			jsonObj.put("aqi", aqi);
			jsonObj.put("forecastUrl", forecastUrl);
			jsonObj.put("forecastAirUrl", forecastAirUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * Null or empty input returns at once and leaves every field unchanged; otherwise a missing
	 * string key becomes an empty string.
	 */
	public void parseJson(String json) {
		if (json == null)
			return;
		if (json.equals(""))
			return;
		try {
			JSONObject jsonObj = new JSONObject(json);
			date = jsonObj.optString("date");
			high = jsonObj.optString("high");
			low = jsonObj.optString("low");
			sunrise = jsonObj.optString("sunrise");
			sunset= jsonObj.optString("sunset");
			dayType = jsonObj.optString("daytype");
			dayWind = jsonObj.optString("dayfx");
			dayWindLevel = jsonObj.optString("dayfl");
			// optInt yields 0 when the key is missing or not numeric, which matches the field's
			// initial value.
			dayIcon = jsonObj.optInt("dayicon");
			dayBgPic = jsonObj.optString("dayBgPic");
			daySmPic = jsonObj.optString("daySmPic");
			nightBgPic = jsonObj.optString("nightBgPic");
			nightSmPic = jsonObj.optString("nightSmPic");
			nightType = jsonObj.optString("nighttype");
			nightWind = jsonObj.optString("nightfx");
			nightWindLevel = jsonObj.optString("nightfl");
			nightIcon = jsonObj.optInt("nighticon");
			nightNotice = jsonObj.optString("nightNotice");
			dayNotice = jsonObj.optString("dayNotice");
			// The explicit false default makes a missing key match the field's initial value.
			yesterday = jsonObj.optBoolean("yesterday", false);
			aqi = jsonObj.optString("aqi");
			forecastUrl = jsonObj.optString("forecastUrl");
			forecastAirUrl = jsonObj.optString("forecastAirUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delegates to toJson, so string concatenation or logging of this object prints its JSON form.
	 */
	@Override
	public String toString()
	{
		return toJson();
	}
}
