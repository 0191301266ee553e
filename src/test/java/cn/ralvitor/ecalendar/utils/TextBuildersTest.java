package cn.ralvitor.ecalendar.utils;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextBuildersTest {

    @Test
    public void aStyleColorsOnlyThePieceAppendedLast() {
        SpannableStringBuilder text = new SpannableStringUtils.SpannableBuilder()
                .append("回答").append(12).color(0xFF101010).endSpan()
                .append(" 获赞").create();
        assertEquals("回答12 获赞", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(4, text.getSpanEnd(spans[0]));
    }
}
