package cn.ralvitor.ecalendar.nongliManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CnNongLiManagerTest {
    private final CnNongLiManager manager = new CnNongLiManager();

    @Test
    public void solarDatesConvertToLunarAndBack() {
        long[] newYear = manager.calGongliToNongli(2024, 2, 10);
        assertEquals(2024, newYear[0]);
        assertEquals(1, newYear[1]);
        assertEquals(1, newYear[2]);
        assertEquals(0, newYear[6]);
        assertEquals("正月初一", CnNongLiManager.lunarMonth[(int) newYear[1] - 1] + CnNongLiManager.lunarDate[(int) newYear[2] - 1]);

        // The day before a new year still belongs to the last month of the old year.
        long[] eve = manager.calGongliToNongli(2024, 2, 9);
        assertEquals(2023, eve[0]);
        assertEquals(12, eve[1]);

        assertArrayEquals(new long[]{2024, 2, 10}, manager.nongliToGongli(2024, 1, 1, false));
    }

    @Test
    public void leapMonthsAreMarkedAndReachedOnlyWhenAsked() {
        // 2023 had a leap second month, starting on 22 March.
        long[] leap = manager.calGongliToNongli(2023, 3, 22);
        assertEquals(2, leap[1]);
        assertEquals(1, leap[2]);
        assertEquals(1, leap[6]);
        assertEquals(2, leap[4]);
        assertArrayEquals(new long[]{2023, 3, 22}, manager.nongliToGongli(2023, 2, 1, true));
        assertArrayEquals(new long[]{2023, 2, 20}, manager.nongliToGongli(2023, 2, 1, false));
    }

    @Test
    public void solarTermsAndZodiacAnimals() {
        assertEquals(4, manager.getJieqi(2024, 2));
        assertEquals(3, manager.getJieqi(2025, 2));
        assertEquals(4, manager.getJieqi(2024, 4));
        assertEquals("龙", manager.AnimalsYear(2024));
        assertEquals("鼠", manager.AnimalsYear(2020));
    }
}
