/*
 * Converts Gregorian dates to lunar-calendar values through CnNongLiManager. It gives the lunar
 * year offset by 2697, that number spelled digit by digit with place units, and a zodiac animal
 * that is looked up only when the date lies outside the span between lunar new year and the spring
 * solar term.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

public class LunarCalendarUtil {

    /**
     * 按各位数字及其权位拼接文本
     */
    public static String toDigitText(String numStr) {
        if (TextUtils.isEmpty(numStr)) {
            return "";
        }
        final String[] digitTexts = new String[]{
                "", "", "", "", "", "",
                "", "", "", ""
        };//按数字0-9取值
        final String[] unitTexts = new String[]{
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""};//按权位取值
        String result = "";
        int n = numStr.length();
        // A non-final, non-zero digit gets the unit at n-2-i, so unitTexts[0] is the tens unit;
        // "4721" appends 4 with unit 2, 7 with unit 1, 2 with unit 0, then 1 alone. A non-digit
        // character or more than 12 digits indexes outside the arrays.
        for (int i = 0; i < n; i++) {
            int num = numStr.charAt(i) - '0';
            if (i != n - 1 && num != 0) {
                result += digitTexts[num] + unitTexts[n - 2 - i];
            } else {
                result += digitTexts[num];
            }
        }
        return result;
    }

    public static String getLunarYearText(int year, int month, int day) {
        int lunarText = getLunarYear(year, month, day);
        String result = "" + lunarText;
        return toDigitText(result) + "";
    }

    /**
     * 获取公历对应的农历纪年
     */
    public static int getLunarYear(int year, int month, int day) {
        // A lunar year of 2024 gives 4721.
        return ((int) new CnNongLiManager().calGongliToNongli(year, month, day)[0] + 2697);//黄帝纪年法
    }

    public static String getZodiacAnimal(int year, int month, int day) {
        if (year == 0) {
            return "";
        }
        String animals = "";
        // When the check is false no animal is looked up, and the result is the same as for year
        // 0.
        if (LunarCalendarUtil.isSpringJieqiBoundary(year, month, day)) {
            CnNongLiManager lnm = new CnNongLiManager();
            int yearText = (int) lnm.calGongliToNongli(year, month, day)[0];
            animals = lnm.AnimalsYear(yearText);
        }
        return TextUtils.isEmpty(animals) ? "" : animals;
    }

    public static boolean isSpringJieqiBoundary(int year, int month, int day) {
        if (year == 0) {
            return false;
        }
        CnNongLiManager mCnNongLiManager = new CnNongLiManager();
        long[] nongliData = mCnNongLiManager.nongliToGongli(year, 1, 1, false);
        // Dates are packed as yyyymmdd integers so plain integer comparison orders them, e.g.
        // 2024-02-05 becomes 20240205.
        int currentDate = year * 10000 + month * 100 + day;

        int springJieqiDate = year * 10000 + 200 + mCnNongLiManager.getJieqi(year, 2);//立春
        int springJieqiDate2 = (int) nongliData[0] * 10000 + (int) nongliData[1] * 100 + (int) nongliData[2];//正月初一
        // Swaps so that springJieqiDate2 holds the earlier of the two dates and springJieqiDate
        // the later.
        if (springJieqiDate2 > springJieqiDate) {
            int temp = springJieqiDate2;
            springJieqiDate2 = springJieqiDate;
            springJieqiDate = temp;
        } else if (springJieqiDate2 >= springJieqiDate) {
            springJieqiDate2 = springJieqiDate;
        }
        // 日期不在立春与正月初一两者之间时返回true
        return currentDate >= springJieqiDate || currentDate < springJieqiDate2;

    }
}
