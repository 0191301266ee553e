/*
 * Parses reading-reward info: description lines, two warning texts and logs grouped by day. Each
 * log is labelled today, yesterday or a weekday by comparing its numeric yyyyMMdd day with the
 * device's current date. Logs with the same day string go into one group, and groups keep the
 * order in which each day first appears.
 */
package cn.ralvitor.ecalendar.tools.coin.model;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadAwardInfo {
    /**
     * parse adds to this list rather than replacing it.
     */
    public ArrayList<String> awardDescs = new ArrayList<>();
    public String warning, additionalDesc;
    public ArrayList<ArrayList<DailyLog>> logGroups = new ArrayList<>();

    public void parse(JSONObject object) {
        if (object == null) return;

        JSONArray ja = object.optJSONArray("read_award_desc");
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                awardDescs.add(ja.optString(i));
            }
        }

        warning = object.optString("read_award_warning");
        additionalDesc = object.optString("read_additional_award_desc");

        ja = object.optJSONArray("logs");
        if (ja != null && ja.length() > 0) {
            // Today and yesterday are worked out once before the loop. Stepping back a day through
            // Calendar handles month and year boundaries, and the month is shifted to 1 to 12 to
            // match the parsed value.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.add(Calendar.DAY_OF_MONTH, -1);
            int yYear = calendar.get(Calendar.YEAR);
            int yMonth = calendar.get(Calendar.MONTH) + 1;
            int yDay = calendar.get(Calendar.DAY_OF_MONTH);

            LinkedHashMap<String, ArrayList<DailyLog>> cache = new LinkedHashMap<>();
            for (int i = 0; i < ja.length(); i++) {
                DailyLog log = new DailyLog();
                log.parse(ja.optJSONObject(i));
                try {
                    // day is given as yyyyMMdd
                    int dateInt = Integer.parseInt(log.day);
                    // Integer division by 10000 gives the year. Subtracting it leaves MMdd, so
                    // dividing by 100 gives the month and the remainder is the day.
                    int tYear = dateInt / 10000;
                    dateInt -= tYear * 10000;
                    int tMonth = dateInt / 100;
                    int tDay = dateInt - tMonth * 100;

                    if (day == tDay && month == tMonth && year == tYear) {
                        log.dayLabel = ApplicationManager.appContext.getString(R.string.today);
                        log.isToday = true;
                    } else {
                        log.isToday = false;
                        if (yDay == tDay && yMonth == tMonth && yYear == tYear) {
                            log.dayLabel = ApplicationManager.appContext.getString(R.string.yesterday);
                        } else {
                            log.dayLabel = CommonUtils.getWeekdayFromDateInt(log.day);
                        }
                    }
                } catch (Exception e) {
                    // A null or non-numeric day throws in parseInt and lands here, leaving
                    // dayLabel null and isToday false. The log is still grouped below.
                    e.printStackTrace();
                }

                // The raw day string is the key. LinkedHashMap keeps days in the order they first
                // appear in the response, and a null day is a valid key, so such logs form one
                // group.
                if (cache.containsKey(log.day)) {
                    cache.get(log.day).add(log);
                } else {
                    ArrayList<DailyLog> logs = new ArrayList<>();
                    logs.add(log);
                    cache.put(log.day, logs);
                }
            }

            // Only replaced when logs is present and non-empty; otherwise the previous groups
            // remain.
            logGroups = new ArrayList<>(cache.values());
        }
    }
}
