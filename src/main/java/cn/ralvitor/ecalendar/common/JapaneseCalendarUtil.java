/*
 * Computes Japanese era year names and the six-day rokuyo cycle for Gregorian dates by rebuilding
 * lunisolar months from approximate sun and moon longitude series. getRokuyoIndex turns the date
 * into a day number. computeDateParts then finds the latest 90° solar term, the next three 30°
 * terms and five consecutive new moons, numbers the months between those new moons (inserting one
 * leap month when needed), and locates the date's lunar month and day. The rokuyo index is taken
 * from that lunar month and day. All intermediate values, including the loop counter index that
 * computeSolarTerm reads, live in instance fields and are overwritten by each call, so one
 * instance serves one computation at a time.
 */
package cn.ralvitor.ecalendar.common;

import cn.ralvitor.ecalendar.manager.CommonUtils;

public class JapaneseCalendarUtil {
    /**
     * index is shared: besides driving loops, it selects the solarTerms row that computeSolarTerm
     * writes.
     */
    private int year, month, day,index;
    private double julianDay;// 儒略日
    /**
     * Rows hold [day number, solar longitude in degrees]: row 0 is the latest 90° term, and rows 1
     * to 3 are the next 30° terms.
     */
    private double[][] solarTerms = new double[4][2];
    /**
     * Only row 0 is written, and computeDateParts copies it into solarTerms[0].
     */
    private double[][] baseTerms = new double[4][2];
    private double[] moonDates = new double[5];
    /**
     * Filled by computeDateParts as [year, leap flag, lunar month, lunar day].
     */
    private int[] dateParts = new int[4];

    /***
     * 获取日历中某年月所有日对应的老黄历、六曜
     *
     * @param yyyy   int 公历实际年份
     * @param mm     int 公历实际月份，一月是 1
     * @return returnVal int[]  当月每日的六曜index
     */
    public int[] getRokuyoForMonth(int yyyy, int mm) {
        int lastDay = getDaysInMonth(yyyy, mm);
        // Element i holds day i + 1; February 2016 yields 29 entries.
        int[] returnVal = new int[lastDay];
        int dd = 0;
        while (dd < lastDay){
            returnVal[dd] = getRokuyoIndex(yyyy, mm, dd+1);
            dd++;
        }
        return returnVal;
    }

    private boolean isLeapYear(int y) {
        // 1900 is not a leap year (divisible by 100 only); 2000 is (divisible by 400).
        return (y % 4 == 0 && y % 100 != 0 || y % 400 == 0);
    }

    private int getDaysInMonth(int y, int m) {
        if (m == 2) {
            return isLeapYear(y) ? 29 : 28;
        } else {
            return (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10 | m == 12) ? 31 : 30;
        }
    }

    /***
     * 日本的年号信息
     *
     * @param yyyy 公历年份 例: 2016
     * @return 日本的年号 例: 平成28年
     */
    public String getJpYear(int yyyy) {
        String jpYear = null;
        String[] eraArr = {"明治", "大正", "昭和", "平成", "令和"};

        // Each era counts from 1 starting the year after its base year, and its first year reads
        // 元年. Example: 1989 - 1988 = 1 gives 平成元年, and 2016 gives 平成28年. Years 2019 and later all
        // fall into the last era.
        if (1867 < yyyy && yyyy < 1912) {
            if (yyyy - 1867 == 1) {
                jpYear = eraArr[0] + "元年";
            } else {
                jpYear = eraArr[0] + (yyyy - 1867) + "年";
            }
        } else if (1911 < yyyy && yyyy < 1926) {
            if (yyyy - 1911 == 1) {
                jpYear = eraArr[1] + "元年";
            } else {
                jpYear = eraArr[1] + (yyyy - 1911) + "年";
            }
        } else if (1925 < yyyy && yyyy < 1989) {
            if (yyyy - 1925 == 1) {
                jpYear = eraArr[2] + "元年";
            } else {
                jpYear = eraArr[2] + (yyyy - 1925) + "年";
            }
        } else if (1988 < yyyy && yyyy < 2019) {
            if (yyyy - 1988 == 1) {
                jpYear = eraArr[3] + "元年";
            } else {
                jpYear = eraArr[3] + (yyyy - 1988) + "年";
            }

        } else if (2018 < yyyy) {
            if (yyyy - 2018 == 1) {
                jpYear = eraArr[4] + "元年";
            } else {
                jpYear = eraArr[4] + (yyyy - 2018) + "年";
            }

        } else {
            // Years up to 1867 pass an error text to CommonUtils.noOpThreeStrings and return the
            // plain year, e.g. 1850年.
            CommonUtils.noOpThreeStrings("e", "JPCalendarUtil", "getJPYear(int yyyy): Input year is less than 1868 !");
            jpYear = yyyy + "年";
        }

        return jpYear;
    }

    /***
     * 得到阳历某年某月某日的六曜名称
     *
     * @param yyyy 公历年份
     * @param mm   阳历月份
     * @param dd   阳历日
     * @return 六曜名称
     */
    public String getRokuyoName(int yyyy, int mm, int dd) {
        String[] rokuyoArrInChinese = {"先勝", "友引", "先負", "仏滅", "大安", "赤口"};
        int index = getRokuyoIndex(yyyy, mm, dd);
        return rokuyoArrInChinese[index];
    }

    /***
     * 计算老黄历的日子六曜index
     * @param yyyy
     * @param mm
     * @param dd
     * @return 0 -5
     */
    public int getRokuyoIndex(int yyyy, int mm, int dd) {
        this.year = yyyy;
        this.month = mm;
        this.day = dd;
        // The date is converted at midnight, with hour, minute and second all 0.
        this.julianDay = toJulianDay(year, month, day, 0, 0, 0);
        computeDateParts(this.julianDay);
        // Lunar 1/1 gives (1 + 1 − 2) % 6 = 0, which is 先勝; lunar 3/15 gives 16 % 6 = 4, which is
        // 大安.
        return (dateParts[2] + dateParts[3] - 2) % 6;
    }

    private void computeDateParts(double jd) {
        dateParts[0] = year;
        dateParts[2] = month;
        dateParts[3] = day;
        computeBaseTerm(jd);
        solarTerms[0][0] = baseTerms[0][0];
        solarTerms[0][1] = baseTerms[0][1];
        // Each search starts 32 days after the previous term, past the next 30° crossing. For
        // example, after a 270° term the sun is beyond 300° at that point, so the search settles
        // on the 300° crossing.
        for (index = 1; index < 4; index++) {
            computeSolarTerm(solarTerms[index - 1][0] + 32);
        }
        moonDates[0] = computeNewMoon(solarTerms[0][0]);
        for (index = 1; index < 5; index++) {
            julianDay = moonDates[index - 1];
            // A result 26 days or less from the previous new moon cannot be the next one, since a
            // lunation is about 29.5 days, so the search is repeated from 35 days after the
            // previous new moon.
            julianDay += 30;
            moonDates[index] = computeNewMoon(julianDay);
            if (abs((int) (moonDates[index - 1]) - (int) (moonDates[index])) <= 26) {
                moonDates[index] = computeNewMoon(moonDates[index - 1] + 35);
            }
        }
        // If the second new moon is already on or before the base term, all entries shift left and
        // a new fifth one is sought 35 days after the fourth. If the first is after the base term,
        // all entries shift right and a new first one is sought 27 days before it.
        if ((int) moonDates[1] <= (int) solarTerms[0][0]) {
            for (index = 0; index < 4; index++) {
                moonDates[index] = moonDates[index + 1];
            }
            moonDates[4] = computeNewMoon(moonDates[3] + 35);
        } else if ((int) moonDates[0] > (int) solarTerms[0][0]) {
            for (index = 4; index > 0; index--) {
                moonDates[index] = moonDates[index - 1];
            }
            moonDates[0] = computeNewMoon(moonDates[0] - 27);
        }
        // When the fifth new moon falls on or before solarTerms[3], the three months from
        // moonDates[1] to moonDates[4] can hold only terms 1 and 2, so one of them contains no
        // term and becomes a leap month.
        int hasLeapMonth = (int) moonDates[4] <= (int) solarTerms[3][0] ? 1 : 0;
        // 每行: [月份, 是否闰月, 该月首日]
        int[][] month = new int[5][3];

        // A base term of 270° gives 270 / 30 + 2 = 11, 0° gives 2, 90° gives 5 and 180° gives 8.
        month[0][0] = (int) (solarTerms[0][1] / 30) + 2;
        if (month[0][1] > 12) {
            month[0][0] -= 12;
        }
        month[0][2] = (int) moonDates[0];
        month[0][1] = 0;
        for (index = 1; index < 5; index++) {
            // From index 2 on, month index − 1 is tested against term index − 1. The first month
            // whose term does not fall strictly between its start and the next new moon takes the
            // previous month's number with flag 1. Clearing hasLeapMonth limits this to one leap
            // month.
            if (hasLeapMonth == 1 && index != 1) {
                if ((int) solarTerms[index - 1][0] <= (int) moonDates[index - 1] ||
                        (int) solarTerms[index - 1][0] >= (int) moonDates[index]) {
                    month[index - 1][0] = month[index - 2][0];
                    month[index - 1][1] = 1;
                    month[index - 1][2] = (int) moonDates[index - 1];
                    hasLeapMonth = 0;
                }
            }

            // Numbers wrap from 12 to 1, and a leap month repeats its number, so leap 4 is
            // followed by 5.
            month[index][0] = month[index - 1][0] + 1;
            if (month[index][0] > 12) {
                month[index][0] -= 12;
            }
            month[index][2] = (int) moonDates[index];
            month[index][1] = 0;
        }
        // 0: 未找到, 1: 在该月首日之前, 2: 恰为该月首日
        int matchState = 0;
        // This finds the first month starting after the date (state 1) or on it (state 2). For
        // state 1, or no match, stepping index back selects the month that contains the date; with
        // no match, index goes from 5 to 4, the last month.
        for (index = 0; index < 5; index++) {
            int luckyDay = (int) jd;
            if (luckyDay < month[index][2]) {
                matchState = 1;
                break;
            } else if (luckyDay == month[index][2]) {
                matchState = 2;
                break;
            }
        }
        if ((matchState == 0) || (matchState == 1)) {
            index--;
        }
        dateParts[1] = month[index][1];
        dateParts[2] = month[index][0];
        // A date four days after the month's first day gives lunar day 5.
        dateParts[3] = (int) jd - month[index][2] + 1;
        // A lunar month from 10 to 12 that is later than the Gregorian month, such as lunar 12 in
        // January, is counted in the previous year.
        if (dateParts[2] > 9 && dateParts[2] > this.month) {
            dateParts[0] = dateParts[0] - 1;
        }
    }

    /**
     * 求太阳黄经为30°整数倍的节气时刻，存入 solarTerms[index]
     */
    private void computeSolarTerm(double jd) {
        double dayPart = (int) jd;
        double fraction = jd - dayPart - 0.375;
        // termLongitude is the 30° multiple at or below the sun's longitude at jd, so the search
        // converges on that crossing, at or before jd. t counts Julian centuries from day 2451545.
        double termLongitude = (int) (sunLongitude((fraction + 0.5) / 36525 + (dayPart - 2451545) / 36525) / 30.0) * 30.0;
        double wholeStep = 0;
        double fractionStep = 1;
        // Each pass converts the longitude gap to days at 365.2 days per 360° and steps back by
        // that amount, stopping once a step is under 1/86400 of a day, i.e. one second.
        while (abs(wholeStep + fractionStep) > 1.1574074074074073E-5) {
            double diff = sunLongitude((fraction + 0.5) / 36525 + (dayPart - 2451545) / 36525) - termLongitude;
            // Wrapping the gap into −180..180 stops a crossing near 0°/360° from becoming a jump
            // of almost a year.
            if (diff > 180) {
                diff -= 360;
            } else if (diff < -180) {
                diff += 360;
            }
            double step = diff * 365.2 / 360;
            wholeStep = (int) step;
            fractionStep = step - wholeStep;
            dayPart -= wholeStep;
            fraction -= fractionStep;
            if (fraction < 0) {
                fraction += 1;
                dayPart -= 1;
            }
        }
        // Writes the row chosen by the index field, which the caller sets before each call.
        solarTerms[index][0] = fraction + 0.375;
        solarTerms[index][0] += dayPart;
        solarTerms[index][1] = termLongitude;
    }

    /**
     * 求太阳黄经为90°整数倍（二分二至）的时刻，存入 baseTerms[0]
     */
    private void computeBaseTerm(double jd) {
        double dayPart = (int) jd;
        double fraction = jd - dayPart - 0.375;
        // This is the same search as computeSolarTerm, but on 90° multiples, and it always writes
        // baseTerms[0].
        double termLongitude = (int) (sunLongitude((fraction + 0.5) / 36525 + (dayPart - 2451545) / 36525) / 90.0) * 90;
        double wholeStep = 0;
        double fractionStep = 1;
        while (abs(wholeStep + fractionStep) > 1.1574074074074073E-5) {
            double diff = sunLongitude((fraction + 0.5) / 36525 + (dayPart - 2451545) / 36525) - termLongitude;
            if (diff > 180) {
                diff -= 360;
            } else if (diff < -180) {
                diff += 360;
            }
            double step = diff * 365.2 / 360;
            wholeStep = (int) step;
            fractionStep = step - wholeStep;
            dayPart -= wholeStep;
            fraction -= fractionStep;
            if (fraction < 0) {
                fraction += 1;
                dayPart -= 1;
            }
        }
        baseTerms[0][0] = fraction + 0.375;
        baseTerms[0][0] += dayPart;
        baseTerms[0][1] = termLongitude;
    }

    /**
     * 求给定儒略日附近的朔日（新月）时刻
     */
    private double computeNewMoon(double jd) {
        double dayPart = (int) jd;
        double resultFraction = 0;
        double fraction = jd - dayPart - 0.375;
        double fractionStep = 1;
        double wholeStep = 0;
        int i = 1;
        while (true) {
            if (!(abs(wholeStep + fractionStep) > 1.1574074074074073E-5)) {
                resultFraction = fraction;
                break;
            }
            double t = (0.5 + fraction) / 36525 + (dayPart - 2451545) / 36525;
            double sun = sunLongitude(t);
            double moon = moonLongitude(t);
            double diff = moon - sun;
            if (i == 1 && diff < 0) {
                diff = normalizeDegrees(diff);
            } else if (sun >= 0 && sun <= 20 && moon >= 300) {
                diff = 360 - normalizeDegrees(diff);
            } else if (abs(diff) > 40) {
                diff = normalizeDegrees(diff);
            }
            // The moon−sun gap is converted to days at 29.530589 days per 360°; a positive gap
            // moves the time back.
            double step = diff * 29.530589 / 360;
            wholeStep = (int) step;
            fractionStep = step - wholeStep;
            dayPart -= wholeStep;
            fraction -= fractionStep;
            if (fraction < 0) {
                fraction += 1;
                dayPart -= 1;
            }
            // If still unconverged after 15 passes, the search restarts 26 days before jd at
            // fraction 0; after more than 30 passes it stops with dayPart set to jd.
            if (i == 15 && abs(wholeStep + fractionStep) > 1.1574074074074073E-5) {
                dayPart = (int) (jd - 26);
                fraction = 0;
            } else if (i > 30 && abs(wholeStep + fractionStep) > 1.1574074074074073E-5) {
                dayPart = jd;
                break;
            }
            i++;
        }
        return resultFraction + dayPart + 0.375;
    }

    /**
     * Sun longitude in degrees (0..360) from a short periodic series; t is in Julian centuries.
     */
    private double sunLongitude(double t) {

        double terms = cos(normalizeDegrees(31557 * t + 161)) * 0.0004 + cos(normalizeDegrees(29930 * t + 48)) * 0.0004 + cos(normalizeDegrees(2281 * t + 221)) * 0.0005 + cos(normalizeDegrees(155 * t + 118)) * 0.0005 + cos(normalizeDegrees(33718 * t + 316)) * 0.0006 + cos(normalizeDegrees(9038 * t + 64)) * 0.0007 + cos(normalizeDegrees(3035 * t + 110)) * 0.0007 + cos(normalizeDegrees(65929 * t + 45)) * 0.0007 + cos(normalizeDegrees(22519 * t + 352)) * 0.0013 + cos(normalizeDegrees(45038 * t + 254)) * 0.0015 + cos(normalizeDegrees(445267 * t + 208)) * 0.0018 + cos(normalizeDegrees(19 * t + 159)) * 0.0018 + cos(normalizeDegrees(32964 * t + 158)) * 0.002 + cos(normalizeDegrees(71998.1 * t + 265.1)) * 0.02;
        double angle = normalizeDegrees(35999.05 * t + 267.52);
        terms -= 0.0048 * t * cos(angle);
        terms += 1.9147 * cos(angle);
        angle = normalizeDegrees(normalizeDegrees(36000.7695 * t) + 280.4659);
        return normalizeDegrees(terms + angle);
    }

    private double moonLongitude(double t) {
        double terms = cos(normalizeDegrees(2322131 * t + 191)) * 0.0003 + cos(normalizeDegrees(4067 * t + 70)) * 0.0003 + cos(normalizeDegrees(549197 * t + 220)) * 0.0003 + cos(normalizeDegrees(1808933 * t + 58)) * 0.0003 + cos(normalizeDegrees(349472 * t + 337)) * 0.0003 + cos(normalizeDegrees(381404 * t + 354)) * 0.0003 + cos(normalizeDegrees(958465 * t + 340)) * 0.0003 + cos(normalizeDegrees(12006 * t + 187)) * 0.0004 + cos(normalizeDegrees(39871 * t + 223)) * 0.0004 + cos(normalizeDegrees(509131 * t + 242)) * 0.0005 + cos(normalizeDegrees(1745069 * t + 24)) * 0.0005 + cos(normalizeDegrees(1908795 * t + 90)) * 0.0005 + cos(normalizeDegrees(2258267 * t + 156)) * 0.0006 + cos(normalizeDegrees(111869 * t + 38)) * 0.0006 + cos(normalizeDegrees(27864 * t + 127)) * 0.0007 + cos(normalizeDegrees(485333 * t + 186)) * 0.0007 + cos(normalizeDegrees(405201 * t + 50)) * 0.0007 + cos(normalizeDegrees(790672 * t + 114)) * 0.0007 + cos(normalizeDegrees(1403732 * t + 98)) * 0.0008 + cos(normalizeDegrees(858602 * t + 129)) * 0.0009 + cos(normalizeDegrees(1920802 * t + 186)) * 0.0011 + cos(normalizeDegrees(1267871 * t + 249)) * 0.0012 + cos(normalizeDegrees(1856938 * t + 152)) * 0.0016 + cos(normalizeDegrees(401329 * t + 274)) * 0.0018 + cos(normalizeDegrees(341337 * t + 16)) * 0.0021 + cos(normalizeDegrees(71998 * t + 85)) * 0.0021 + cos(normalizeDegrees(990397 * t + 357)) * 0.0021 + cos(normalizeDegrees(818536 * t + 151)) * 0.0022 + cos(normalizeDegrees(922466 * t + 163)) * 0.0023 + cos(normalizeDegrees(99863 * t + 122)) * 0.0024 + cos(normalizeDegrees(1379739 * t + 17)) * 0.0026 + cos(normalizeDegrees(918399 * t + 182)) * 0.0027 + cos(normalizeDegrees(1934 * t + 145)) * 0.0028 + cos(normalizeDegrees(541062 * t + 259)) * 0.0037 + cos(normalizeDegrees(1781068 * t + 21)) * 0.0038 + cos(normalizeDegrees(133 * t + 29)) * 0.004 + cos(normalizeDegrees(1844932 * t + 56)) * 0.004 + cos(normalizeDegrees(1331734 * t + 283)) * 0.004 + cos(normalizeDegrees(481266 * t + 205)) * 0.005 + cos(normalizeDegrees(31932 * t + 107)) * 0.0052 + cos(normalizeDegrees(926533 * t + 323)) * 0.0068 + cos(normalizeDegrees(449334 * t + 188)) * 0.0079 + cos(normalizeDegrees(826671 * t + 111)) * 0.0085 + cos(normalizeDegrees(1431597 * t + 315)) * 0.01 + cos(normalizeDegrees(1303870 * t + 246)) * 0.0107 + cos(normalizeDegrees(489205 * t + 142)) * 0.011 + cos(normalizeDegrees(1443603 * t + 52)) * 0.0125 + cos(normalizeDegrees(75870 * t + 41)) * 0.0154 + cos(normalizeDegrees(513197.9 * t + 222.5)) * 0.0304 + cos(normalizeDegrees(445267.1 * t + 27.9)) * 0.0347 + cos(normalizeDegrees(441199.8 * t + 47.4)) * 0.0409 + cos(normalizeDegrees(854535.2 * t + 148.2)) * 0.0458 + cos(normalizeDegrees(1367733.1 * t + 280.7)) * 0.0533 + cos(normalizeDegrees(377336.3 * t + 13.2)) * 0.0571 + cos(normalizeDegrees(63863.5 * t + 124.2)) * 0.0588 + cos(normalizeDegrees(966404 * t + 276.5)) * 0.1144 + cos(normalizeDegrees(35999.05 * t + 87.53)) * 0.1851 + cos(normalizeDegrees(954397.74 * t + 179.93)) * 0.2136 + cos(normalizeDegrees(890534.22 * t + 145.7)) * 0.6583 + cos(normalizeDegrees(413335.35 * t + 10.74)) * 1.274 + cos(normalizeDegrees(477198.868 * t + 44.963)) * 6.2888;
        // The result is in degrees from the same t as sunLongitude: periodic corrections plus this
        // linear term, wrapped into 0..360.
        double meanLongitude = normalizeDegrees(normalizeDegrees(481267.8809 * t) + 218.3162);
        return normalizeDegrees(terms + meanLongitude);
    }

    private double cos(double d) {
        // Takes degrees, not radians.
        return Math.cos(Math.PI * d / 180);
    }

    private double toJulianDay(int y, int m, int d, int h, int min, int s) {
        int M = m, Y = y;
        if (M < 3) {
            Y--;
            M += 12;
        }
        // For 2000-01-01, Y = 1999 and M = 13, giving 730134 + 4 − 19 + 336 + 1721088 + 1 =
        // 2451544; the int cast drops any time of day.
        return (int) ((int) (365.25 * Y) + Y / 400 - Y / 100 + (int) ((M - 2.0) * 30.59) + 1721088 + d + (s / 3600.0 + min / 60.0 + h) / 24.0);
    }

    private double abs(double d) {
        return (d < 0 ? -d : d);
    }

    private double normalizeDegrees(double degrees) {
        double magnitude;
        // −30 gives 330 and 725 gives 5, but an exact negative multiple such as −360 gives 360,
        // not 0.
        if (degrees < 0) {
            magnitude = -degrees;
            degrees = 360 - (magnitude - (int) (magnitude / 360) * 360.0);
        } else {
            degrees = degrees - (int) (degrees / 360) * 360.0;
        }
        return degrees;
    }
}
