/*
 * Holds one hourly forecast entry and converts it to and from JSON, nesting an optional AirQuality
 * in its compact layout under the key cma.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HourlyWeather {

	public String time = "";
	public String weather = "";
	public String humidity = "";
	public String windPower = "";
	public String windDirection = "";
	/**
	 * 14 is both the initial value and the fallback parseJson uses when type is absent.
	 */
	public int forecastType = 14;
	public String hourlyUrl = "";
	public AirQuality airQuality;

	public HourlyWeather() {

	}

	public String toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("time", time);
			jsonObj.put("wthr", weather);
			jsonObj.put("shidu", humidity);
			jsonObj.put("wp", windPower);
			jsonObj.put("wd", windDirection);
			jsonObj.put("type", forecastType);
			// The compact air-quality JSON is stored as a string value, not as a nested object,
			// which is why parseJson reads it back with optString.
			if (airQuality!=null) jsonObj.put("cma", airQuality.toCompactJson());//air quality
			jsonObj.put("hourfcUrl", hourlyUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	public void parseJson(String json) {
		if (null == json)
			return;
		if (json.equals(""))
			return;
		try {
			JSONObject jsonObj = new JSONObject(json);
			time = jsonObj.optString("time");
			weather = jsonObj.optString("wthr");
			humidity = jsonObj.optString("shidu");
			windPower = jsonObj.optString("wp");
			windDirection = jsonObj.optString("wd");
			forecastType = jsonObj.optInt("type", 14);
			// When cma is absent, airQuality keeps its earlier value rather than being set to
			// null.
			if (jsonObj.has("cma")) {//air quality
				airQuality = new AirQuality();
				airQuality.parseCompactJson(jsonObj.optString("cma"));
			}
			hourlyUrl = jsonObj.optString("hourfcUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
