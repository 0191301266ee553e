/*
 * Builds SpannableStrings that join plain and highlighted text pieces. Color, bold, size and click
 * spans are laid over character ranges computed from each piece's length.
 */
package cn.ralvitor.ecalendar.common;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanUtils {

    /**
     * The text is unclickText followed by clickableText. clickableText must not be null, because
     * its length sets the span ranges.
     */
    public static SpannableString buildClickableSpan(String unclickText, int unclickTextColor, ClickableSpan sunclickTextSpan,
                                                     int boldTextSize, String clickableText, int clickTextColor, ClickableSpan clickTextSpan) {
        SpannableString spanString;
        // When unclickText is null or empty, only clickableText gets spans, starting at 0. The
        // text is then clickableText alone, so the ranges set below match it.
        if (TextUtils.isEmpty(unclickText)) {
            spanString = new SpannableString(clickableText);
            ForegroundColorSpan clickSpan = new ForegroundColorSpan(clickTextColor);
            spanString.setSpan(clickSpan, 0, clickableText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (clickTextSpan != null)
                spanString.setSpan(clickTextSpan, 0, clickableText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanString = new SpannableString(unclickText + clickableText);
            ForegroundColorSpan noClickSpan = new ForegroundColorSpan(unclickTextColor);
            spanString.setSpan(noClickSpan, 0, unclickText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // boldTextSize counts characters from index 0; it is not a font size. For example, 3
            // bolds the first three characters and may reach into clickableText. A count past the
            // text's end makes setSpan throw.
            if (boldTextSize > 0) {
                StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                spanString.setSpan(styleSpan, 0, boldTextSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (sunclickTextSpan != null)
                spanString.setSpan(sunclickTextSpan, 0, unclickText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan clickSpan = new ForegroundColorSpan(clickTextColor);
            // Example: "Read " + "terms" gets the plain color on 0–5 and the click color and click
            // span on 5–10.
            spanString.setSpan(clickSpan, unclickText.length(),
                    unclickText.length() + clickableText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (clickTextSpan != null)
                spanString.setSpan(clickTextSpan, unclickText.length(),
                        unclickText.length() + clickableText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }

    /**
     * 该方法可以单独设置某段文字的颜色，文字大小，以及是否加粗
     */
    public static SpannableString buildColoredSpan(String unColoredText, String coloredText, int unColor, int colorTextSize, boolean isBold, String coloredText2) {
        // Empty or null outer pieces become "" so their lengths and the joined text stay
        // consistent. coloredText is not replaced.
        if (TextUtils.isEmpty(unColoredText)) {
            unColoredText = "";
        } if (TextUtils.isEmpty(coloredText2)) {
            coloredText2 = "";
        }

        SpannableString spanString = new SpannableString(unColoredText + coloredText +coloredText2);
        ForegroundColorSpan clickSpan = new ForegroundColorSpan(unColor);
        // The range covers exactly coloredText: "a" + "bc" + "d" spans 1 to 3. unColor goes on
        // coloredText, and coloredText2 gets no span.
        spanString.setSpan(clickSpan, unColoredText.length(),
                (coloredText + unColoredText).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isBold) {
            StyleSpan style = new StyleSpan(Typeface.BOLD);
            spanString.setSpan(style, unColoredText.length(),
                    (coloredText + unColoredText).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The one-argument AbsoluteSizeSpan takes colorTextSize in pixels.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(colorTextSize);
        spanString.setSpan(span, unColoredText.length(),
                (coloredText + unColoredText).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

}
