package cn.ralvitor.ecalendar.nongliManager;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Converts between the solar (gongli) and the Chinese lunar (nongli) calendar, on the platform's
 * ChineseCalendar, and finds the solar terms (jieqi) from the sun's longitude. Times are those of
 * China (UTC+8).
 */
public class CnNongLiManager {
    public static final String[] lunarMonth = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
            "十月", "冬月", "腊月"};
    public static final String[] lunarDate = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九",
            "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十", "廿一", "廿二", "廿三",
            "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    private static final String[] animals = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    /** ChineseCalendar's extended year less the solar year of the same lunar year. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;
    private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+8");

    /**
     * The lunar date of a solar date: {lunar year, month (1-12), day (1-30), days in that lunar
     * month, leap month of that lunar year (0 for none), 0, 1 when the month is a leap month}.
     */
    public long[] calGongliToNongli(int year, int month, int day) {
        GregorianCalendar solar = new GregorianCalendar(CHINA);
        solar.clear();
        solar.set(year, month - 1, day, 12, 0);
        ChineseCalendar lunar = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+8"));
        lunar.setTimeInMillis(solar.getTimeInMillis());
        int lunarYear = lunar.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        return new long[]{lunarYear, lunar.get(ChineseCalendar.MONTH) + 1, lunar.get(ChineseCalendar.DAY_OF_MONTH),
                lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH), leapMonth(lunarYear), 0,
                lunar.get(ChineseCalendar.IS_LEAP_MONTH)};
    }

    /** The solar date {year, month, day} of a lunar date. */
    public long[] nongliToGongli(int year, int month, int day, boolean isLeapMonth) {
        ChineseCalendar lunar = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+8"));
        lunar.clear();
        lunar.set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
        lunar.set(ChineseCalendar.MONTH, month - 1);
        lunar.set(ChineseCalendar.IS_LEAP_MONTH, isLeapMonth ? 1 : 0);
        lunar.set(ChineseCalendar.DAY_OF_MONTH, day);
        lunar.set(ChineseCalendar.HOUR_OF_DAY, 12);
        GregorianCalendar solar = new GregorianCalendar(CHINA);
        solar.setTimeInMillis(lunar.getTimeInMillis());
        return new long[]{solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH)};
    }

    /** The leap month of a lunar year (1-12), or 0 when it has none. */
    private int leapMonth(int lunarYear) {
        ChineseCalendar lunar = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+8"));
        lunar.clear();
        lunar.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        lunar.set(ChineseCalendar.MONTH, 0);
        lunar.set(ChineseCalendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 13; i++) {
            if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
                return lunar.get(ChineseCalendar.MONTH) + 1;
            }
            lunar.add(ChineseCalendar.MONTH, 1);
        }
        return 0;
    }

    /** The zodiac animal of a lunar year, e.g. 2020 gives 鼠. */
    public String AnimalsYear(int lunarYear) {
        return animals[((lunarYear - 4) % 12 + 12) % 12];
    }

    /**
     * The day of the month on which the first solar term of a solar month falls (its jie: 小寒 in
     * January, 立春 in February, 惊蛰 in March, ...), when the sun reaches 285° + 30° × (month - 1).
     */
    public int getJieqi(int year, int month) {
        double target = (285 + 30 * (month - 1)) % 360;
        GregorianCalendar day = new GregorianCalendar(CHINA);
        day.clear();
        day.set(year, month - 1, 1);
        double before = sunLongitude(day.getTimeInMillis());
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            double after = sunLongitude(day.getTimeInMillis());
            if (angleFrom(before, target) >= 0 && angleFrom(after, target) < 0) {
                return d;
            }
            before = after;
        }
        return 0;
    }

    /** How far target lies ahead of longitude, in (-180, 180]. */
    private static double angleFrom(double longitude, double target) {
        double diff = (target - longitude) % 360;
        if (diff > 180) {
            diff -= 360;
        } else if (diff <= -180) {
            diff += 360;
        }
        return diff;
    }

    /** The sun's apparent longitude in degrees at a time (low-precision solar theory, about 0.01°). */
    private static double sunLongitude(long millis) {
        double t = (millis / 86400000.0 + 2440587.5 - 2451545.0) / 36525.0;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        return (lambda % 360 + 360) % 360;
    }
}
