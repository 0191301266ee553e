/*
 * A rising-number text view whose text wraps the current digits between a fixed prefix label and a
 * currency-unit suffix, coloring the digits blue and sizing them from a dimension resource.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.AttributeSet;

import cn.lannenia.story.R;

public class RiseNumberTextViewWrapper extends RiseNumberTextView {
    public RiseNumberTextViewWrapper(Context context) {
        super(context);
    }

    public RiseNumberTextViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public SpannableString getSpannableText(String digitString) {
        // The prefix and suffix are constant; only digitString varies between calls.
        return SpanUtils.buildColoredSpan("累计金额超过",
                digitString,
                Color.parseColor("#1e89f7"),
                getContext().getResources().getDimensionPixelSize(R.dimen.dialog_blue_text),
                true,
                "元");
    }
}
