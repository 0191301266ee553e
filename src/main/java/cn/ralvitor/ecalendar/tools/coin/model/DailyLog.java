/*
 * One day's reading-log entry filled from JSON by parse. dayLabel and isToday are not read from
 * JSON; ReadAwardInfo sets them after parsing, based on day.
 */
package cn.ralvitor.ecalendar.tools.coin.model;

import org.json.JSONObject;

public class DailyLog {
    public boolean isToday = false;
    public String dayLabel, day, desc, taskKey;
    public int totalTime, totalCoins;

    public void parse(JSONObject object) {
        // A null object keeps the defaults, so day stays null and the entry is grouped under a
        // null key.
        if (object == null) return;
        day = object.optString("day");
        totalTime = object.optInt("total_time");
        totalCoins = object.optInt("total_coins");
        taskKey = object.optString("task_key");
        desc = object.optString("desc");
    }
}
