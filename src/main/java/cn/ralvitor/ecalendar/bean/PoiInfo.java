/*
 * Carries a point of interest's name, type, address, coordinates and distance, and toJson packs
 * them into a new JSONObject on each call.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiInfo {

	public String poiName = "";
	public String poiType = "";
	public String poiAddress = "";
	public double lat;
	public double lon;
	public double poiDis;
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// The name goes under "PoiName" with a capital P, unlike the other keys, so readers of
			// this object must use that spelling.
			json.put("PoiName", poiName);
			json.put("poiType", poiType);
			json.put("poiAddress", poiAddress);
			json.put("lat", lat);
			json.put("lon", lon);
			json.put("poiDis", poiDis);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
}
