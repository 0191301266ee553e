/*
 * Holds one weather alert for a city and converts it to and from JSON; the keys match the field
 * names except iconBig, which is stored as icon_big.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class WeatherAlarm {
	public String cityKey = "";
	public String cityName = "";
	public String alarmType = "";
	public String alarmDegree = "";
	public String alarmText = "";
	public String detail = "";
	public String desc = "";
	public String imgUrl = "";
	public String time = "";
	public String iconBig="";
	
	public WeatherAlarm(){
		
	}
	
	public String toJson()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("cityKey",cityKey);
			obj.put("cityName",cityName);
			obj.put("alarmType",alarmType);
			obj.put("alarmDegree",alarmDegree);
			obj.put("alarmText",alarmText);
			obj.put("detail",detail);
			obj.put("desc",desc);
			obj.put("imgUrl",imgUrl);
			obj.put("time",time);
			obj.put("icon_big",iconBig);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj.toString();
	}
	
	public void parseJson(String json)
	{
		// Null or empty input returns without touching any field; a missing key becomes an empty
		// string.
		if (json == null || "".equals(json))return;
		try {
			JSONObject obj = new JSONObject(json);
			cityKey = obj.optString("cityKey", "");
			cityName = obj.optString("cityName", "");
			alarmType = obj.optString("alarmType", "");
			alarmDegree = obj.optString("alarmDegree", "");
			alarmText = obj.optString("alarmText", "");
			detail = obj.optString("detail", "");
			desc = obj.optString("desc", "");
			imgUrl = obj.optString("imgUrl", "");
			time = obj.optString("time", "");
			iconBig=obj.optString("icon_big");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
