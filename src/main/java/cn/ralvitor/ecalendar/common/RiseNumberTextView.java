package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for a rolling number; subclasses decide how the digits are shown.
 */
public class RiseNumberTextView extends TextView {

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The text shown for the digits. */
    public SpannableString getSpannableText(String digitString) {
        return new SpannableString(digitString);
    }
}
