/*
 * Menu entry whose id, name, icon, url and drag state are filled from a JSON object; fillFromJson
 * does not touch priority, type or sortOrder.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class MenuItem {
	public int id = -1;
	public String name = "";
	public String icon = "";
	public int priority = -1;
	public int dragState = 0;
	public String url = "";
	public int type = 0;
	public int sortOrder;

	public void fillFromJson(JSONObject data) {
		try {
			id = data.optInt("id");
			name = data.optString("name");
			icon = data.optString("icon");
			url = data.optString("url");
			dragState = data.optInt("drag_state");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
