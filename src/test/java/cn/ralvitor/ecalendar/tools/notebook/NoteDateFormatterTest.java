package cn.ralvitor.ecalendar.tools.notebook;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteDateFormatterTest {

    @Test
    public void aLunarDateInALeapYearNamesTheLeapMonthOnlyWhenAsked() {
        // The lunar year 2023 has a second second month (闰二月).
        String leap = NoteDateFormatter.formatDate(2023, 2, 1, false, true, 1);
        String plain = NoteDateFormatter.formatDate(2023, 2, 1, false, true, 0);
        String later = NoteDateFormatter.formatDate(2023, 3, 15, false, true, 0);
        assertTrue(leap, leap.startsWith("2023") && leap.endsWith("闰二月初一"));
        assertTrue(plain, plain.endsWith("二月初一") && !plain.contains("闰"));
        assertTrue(later, later.endsWith("三月十五"));
    }
}
