package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * The start and views part: the analytics collector (cn.lannenia.analytics.AnalyticsDataAPI sends its
 * queued events as one POST whose body is the JSON array, gzipped and in Base64) and the city lookup
 * of common.CityLocator (a city by name, or the one nearest to a GPS position, from a table of the
 * large cities with their weather ids), and from the same table the province / city / district tree
 * that common.CityModel loads for the city picker.
 * (The ad engine's plugin check, cn.fenvilix.sdk PEACOCK_DEX_UPDATE_URL, reads every answer as gzip,
 * which this server does not send; it has no plugin to offer anyway, and the engine catches the error.)
 */
public final class StartEndpoints {
    /** every event received, in order */
    private static final List<JsonObject> events = new CopyOnWriteArrayList<>();

    /** name, province, weather city id, latitude, longitude, area (ad) code */
    private static final Object[][] CITIES = {
            {"北京", "北京", "101010100", 39.904, 116.407, "110000"},
            {"上海", "上海", "101020100", 31.230, 121.473, "310000"},
            {"天津", "天津", "101030100", 39.084, 117.201, "120000"},
            {"重庆", "重庆", "101040100", 29.563, 106.551, "500000"},
            {"哈尔滨", "黑龙江", "101050101", 45.803, 126.535, "230100"},
            {"长春", "吉林", "101060101", 43.817, 125.324, "220100"},
            {"沈阳", "辽宁", "101070101", 41.805, 123.431, "210100"},
            {"济南", "山东", "101120101", 36.651, 117.120, "370100"},
            {"郑州", "河南", "101180101", 34.747, 113.625, "410100"},
            {"西安", "陕西", "101110101", 34.341, 108.940, "610100"},
            {"南京", "江苏", "101190101", 32.060, 118.797, "320100"},
            {"武汉", "湖北", "101200101", 30.593, 114.305, "420100"},
            {"杭州", "浙江", "101210101", 30.274, 120.155, "330100"},
            {"长沙", "湖南", "101250101", 28.228, 112.939, "430100"},
            {"成都", "四川", "101270101", 30.573, 104.066, "510100"},
            {"广州", "广东", "101280101", 23.129, 113.264, "440100"},
            {"深圳", "广东", "101280601", 22.543, 114.058, "440300"},
    };

    private StartEndpoints() {
    }

    static void register() {
        AppServer.route("analytics.example/events", StartEndpoints::events);
        AppServer.route("weather.example/Ecalender/api/city", StartEndpoints::cities);
        AppServer.route("static.calendar.example/apps/zhwnl/city.json", call -> cityTree());
    }

    /** The analytics events received so far (each as the app wrote it: event, time, properties, common data). */
    public static List<JsonObject> analyticsEvents() {
        return new ArrayList<>(events);
    }

    static JsonElement events(AppServer.Call call) {
        if (!"POST".equals(call.method)) {
            return AppServer.fail(405, "上报方式不正确");
        }
        JsonArray batch;
        try {
            byte[] zipped = Base64.getMimeDecoder().decode(call.body.trim());
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                batch = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            }
        } catch (IOException | RuntimeException e) {
            return AppServer.fail(4001, "事件格式不正确");
        }
        for (JsonElement event : batch) {
            if (event.isJsonObject()) {
                events.add(event.getAsJsonObject());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("received", batch.size());
        return AppServer.ok(data);
    }

    /**
     * type "search": the cities whose name or province holds the keyword; type "gps": the city named
     * by the keyword (a district's city) if it is in the table, else the one nearest to lat/lon.
     * An empty data list when nothing fits (the app takes that as not found).
     */
    static JsonElement cities(AppServer.Call call) {
        String keyword = call.param("keyword", "");
        JsonArray data = new JsonArray();
        if ("search".equals(call.param("type"))) {
            for (Object[] city : CITIES) {
                if (!keyword.isEmpty() && (((String) city[0]).contains(keyword) || ((String) city[1]).contains(keyword))) {
                    data.add(city(city));
                }
            }
            return AppServer.ok(data);
        }
        Object[] found = null;
        for (Object[] city : CITIES) {
            if (!keyword.isEmpty() && keyword.startsWith((String) city[0])) {
                found = city;
            }
        }
        if (found == null) {
            try {
                double lat = Double.parseDouble(call.param("lat", ""));
                double lon = Double.parseDouble(call.param("lon", ""));
                Store.located(call, lat, lon);
                double best = Double.MAX_VALUE;
                for (Object[] city : CITIES) {
                    double dLat = lat - (Double) city[3];
                    double dLon = (lon - (Double) city[4]) * Math.cos(Math.toRadians(lat));
                    if (dLat * dLat + dLon * dLon < best) {
                        best = dLat * dLat + dLon * dLon;
                        found = city;
                    }
                }
            } catch (NumberFormatException e) {
                return AppServer.ok(data);
            }
        }
        data.add(city(found));
        return AppServer.ok(data);
    }

    private static JsonObject city(Object[] city) {
        JsonObject json = new JsonObject();
        json.addProperty("name", (String) city[0]);
        json.addProperty("country", "中国");
        json.addProperty("prov", (String) city[1]);
        json.addProperty("cityid", (String) city[2]);
        json.addProperty("city_level_id", (String) city[2]);
        json.addProperty("upper", (String) city[0]);
        return json;
    }

    /**
     * The city list file: provinces (prov_name, prov_key = area code), each with its cities
     * (prefecture_name, prefecture_key = weather id, center = "lon,lat"), each with its city proper as
     * the one district (district_name, district_key, center, ad_code).
     */
    static JsonElement cityTree() {
        Map<String, JsonObject> provinces = new LinkedHashMap<>();
        for (Object[] city : CITIES) {
            String adCode = (String) city[5];
            JsonObject province = provinces.get((String) city[1]);
            if (province == null) {
                province = new JsonObject();
                province.addProperty("id", Long.parseLong(adCode.substring(0, 2) + "0000"));
                province.addProperty("prov_name", (String) city[1]);
                province.addProperty("prov_key", adCode.substring(0, 2) + "0000");
                province.add("prefecture_cities", new JsonArray());
                provinces.put((String) city[1], province);
            }
            String center = city[4] + "," + city[3];
            JsonObject district = new JsonObject();
            district.addProperty("id", Long.parseLong(adCode) + 1);
            district.addProperty("district_name", (String) city[0]);
            district.addProperty("district_key", (String) city[2]);
            district.addProperty("center", center);
            district.addProperty("ad_code", adCode);
            JsonObject prefecture = new JsonObject();
            prefecture.addProperty("id", Long.parseLong(adCode));
            prefecture.addProperty("prefecture_name", (String) city[0]);
            prefecture.addProperty("prefecture_key", (String) city[2]);
            prefecture.addProperty("center", center);
            JsonArray districts = new JsonArray();
            districts.add(district);
            prefecture.add("districts", districts);
            province.getAsJsonArray("prefecture_cities").add(prefecture);
        }
        JsonArray tree = new JsonArray();
        provinces.values().forEach(tree::add);
        return tree;
    }
}
