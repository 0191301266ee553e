/*
 * Holds three extra weather strings stored under w_-prefixed keys and converts them to and from
 * JSON.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherExtra {

	public String lifeIndexMore = "";
	public String forecast90 = "";
	public String gradualHour = "";

	public WeatherExtra(){
		
	}
	
	/**
	 * Input that fails to parse is caught and leaves all three fields as they were.
	 */
	public void parseJson(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			lifeIndexMore = jsonObj.optString("w_life_index_more");
			forecast90 = jsonObj.optString("w_forecast_90");
			gradualHour = jsonObj.optString("w_gradual_hour");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String toJson()
	{
		try{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("w_life_index_more", lifeIndexMore);
			jsonObj.put("w_forecast_90", forecast90);
			jsonObj.put("w_gradual_hour", gradualHour);
			
			return jsonObj.toString();
		}catch(JSONException e){
			e.printStackTrace();
			return "";
		}
	}
}
