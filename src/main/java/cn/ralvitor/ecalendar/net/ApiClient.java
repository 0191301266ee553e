package cn.ralvitor.ecalendar.net;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.PoiInfo;
import cn.ralvitor.ecalendar.bean.SearchHistoryBean;
import cn.ralvitor.ecalendar.manager.CommonParams;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the app's server for places: the places around a point that match the keywords, a page at
 * a time. The answer's data holds page_count and the list of places (name, type, address, lat, lon,
 * distance).
 */
public class ApiClient {
    private final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /** method is "POST" to post the parameters, else (null too) they are sent with a GET. */
    public SearchHistoryBean getPoiResult(String method, String url, Map<String, String> params) throws Exception {
        String response = "POST".equals(method) ? CommonParams.getInstance().doPost(url, params)
                : CommonParams.getInstance().doGet(url, params);
        SearchHistoryBean result = new SearchHistoryBean();
        JSONObject data = new JSONObject(response).optJSONObject("data");
        if (data == null) {
            return result;
        }
        result.pageCount = data.optInt("page_count");
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            PoiInfo poi = new PoiInfo();
            poi.poiName = item.optString("name");
            poi.poiType = item.optString("type");
            poi.poiAddress = item.optString("address");
            poi.lat = item.optDouble("lat", 0);
            poi.lon = item.optDouble("lon", 0);
            poi.poiDis = item.optDouble("distance", 0);
            result.history.add(poi);
        }
        return result;
    }
}
