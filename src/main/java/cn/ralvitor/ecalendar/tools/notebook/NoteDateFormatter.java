/*
 * Formats dates as display text, either as solar dates or as lunar dates through CnNongLiManager
 * and LeapMonthUtil, and gives the weekday name of a date. The shorter formatDate overloads pass
 * showYear true and withArr 0 on to the full version. Every text piece comes from string resources
 * fetched once, from ApplicationManager.appContext, when the class is initialized.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.res.Resources;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.lunar.LeapMonthUtil;
import cn.lannenia.story.R;

import java.util.Calendar;

public class NoteDateFormatter {
    private static Resources resources = ApplicationManager.appContext.getResources();

    public static String formatDate(int year, int month, int day, boolean isSolar) {
        return formatDate(year, month, day, isSolar, true);
    }

    public static String formatDate(int year, int month, int day, boolean isSolar, boolean showYear) {
        return formatDate(year, month, day, isSolar, showYear, 0);
    }

    /**
     * In the solar branch, a year of 0 or less drops the year, and showYear chooses between
     * resource words for year, month and day and dash separators. The lunar branch returns "" for
     * a non-positive month or day, clamps month to 12 and day to 30, and indexes lunarDate by
     * day-1; for example, day 31 becomes 30 and reads index 29. With a positive year,
     * LeapMonthUtil picks the month name using withArr, and showYear is ignored.
     */
    public static String formatDate(int year, int month, int day, boolean isSolar, boolean showYear, int withArr) {
        if (isSolar) {
            if (year <= 0) {
                if (showYear) {
                    return CommonUtils.getLunarName(month) + resources.getString(R.string.str_month) + CommonUtils.getLunarName(day) + resources.getString(R.string.str_day);
                }
                return CommonUtils.getLunarName(month) + "-" + CommonUtils.getLunarName(day);
            } else if (showYear) {
                return year + resources.getString(R.string.str_year) + CommonUtils.getLunarName(month) + resources.getString(R.string.str_month) + CommonUtils.getLunarName(day) + resources.getString(R.string.str_day);
            } else {
                return year + "-" + CommonUtils.getLunarName(month) + "-" + CommonUtils.getLunarName(day);
            }
        } else if (month <= 0 || day <= 0) {
            return "";
        } else {
            if (month > 12) {
                month = 12;
            }
            if (day > 30) {
                day = 30;
            }
            if (year <= 0) {
                return CnNongLiManager.lunarMonth[month - 1] + CnNongLiManager.lunarDate[day - 1];
            }
            return year + resources.getString(R.string.str_year) + LeapMonthUtil.getLunarMonthNames(year)[LeapMonthUtil.resolveMonth(year, month, withArr)] + CnNongLiManager.lunarDate[day - 1];
        }
    }

    /**
     * A lunar date is first converted with nongliToGongli, whose first three entries become year,
     * month and day. Calendar months are zero-based, hence the minus one. DAY_OF_WEEK runs from 1
     * (Sunday) to 7 and maps to zhouX entries 0 to 6, so that array is read as starting with
     * Sunday.
     */
    public static String getWeekday(int year, int month, int day, boolean isSolar) {
        Calendar c = Calendar.getInstance();
        if (isSolar) {
            c.set(year, month - 1, day);
        } else {
            long[] solarDay = new CnNongLiManager().nongliToGongli(year, month, day, false);
            c.set((int) solarDay[0], (int) solarDay[1] - 1, (int) solarDay[2]);
        }
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        String zhouXStr = "";
        String[] weekNames = resources.getStringArray(R.array.zhouX);
        switch (dayOfWeek) {
            case 1:
                zhouXStr = weekNames[0];
                break;
            case 2:
                zhouXStr = weekNames[1];
                break;
            case 3:
                zhouXStr = weekNames[2];
                break;
            case 4:
                zhouXStr = weekNames[3];
                break;
            case 5:
                zhouXStr = weekNames[4];
                break;
            case 6:
                zhouXStr = weekNames[5];
                break;
            case 7:
                zhouXStr = weekNames[6];
                break;
        }
        return zhouXStr;
    }
}
