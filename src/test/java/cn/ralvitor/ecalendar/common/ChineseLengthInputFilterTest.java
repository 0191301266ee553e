package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChineseLengthInputFilterTest {

    private static String filter(int max, String dest, String input) {
        CharSequence out = new ChineseLengthInputFilter(max).filter(input, 0, input.length(),
                new SpannedString(dest), dest.length(), dest.length());
        return out.toString();
    }

    @Test
    public void chineseCharactersWeighTwoAndInputIsCutToTheRemainingLength() {
        assertEquals("ab", filter(6, "ab", "ab"));
        assertEquals("x", filter(6, "ab中", "x中"));
        assertEquals("", filter(5, "ab中", "中"));
    }
}
