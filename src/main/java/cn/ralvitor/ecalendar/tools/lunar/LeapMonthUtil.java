package cn.ralvitor.ecalendar.tools.lunar;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

/**
 * The month names of a lunar year with its leap month in place, and where a month stands in them.
 */
public class LeapMonthUtil {

    /** The leap month (1-12) of the lunar year, 0 when it has none. */
    public static int getLeapMonth(int lunarYear) {
        CnNongLiManager manager = new CnNongLiManager();
        long[] firstDay = manager.nongliToGongli(lunarYear, 1, 1, false);
        return (int) manager.calGongliToNongli((int) firstDay[0], (int) firstDay[1], (int) firstDay[2])[4];
    }

    /**
     * 12 names, or 13 with "闰" and the leap month's name right after that month.
     */
    public static String[] getLunarMonthNames(int lunarYear) {
        int leap = getLeapMonth(lunarYear);
        if (leap <= 0) {
            return CnNongLiManager.lunarMonth.clone();
        }
        String[] names = new String[13];
        for (int i = 0, j = 0; i < 12; i++) {
            names[j++] = CnNongLiManager.lunarMonth[i];
            if (i + 1 == leap) {
                names[j++] = "闰" + CnNongLiManager.lunarMonth[i];
            }
        }
        return names;
    }

    /**
     * The index of month (1-12) in getLunarMonthNames; isLeap 1 picks the leap month of that name.
     */
    public static int resolveMonth(int lunarYear, int month, int isLeap) {
        int leap = getLeapMonth(lunarYear);
        if (leap > 0 && (month > leap || (month == leap && isLeap == 1))) {
            return month;
        }
        return month - 1;
    }
}
