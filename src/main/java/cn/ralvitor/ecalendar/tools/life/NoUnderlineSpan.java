/*
 * Clickable text span whose click does nothing; it paints its text in a fixed colour with no
 * underline.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NoUnderlineSpan extends ClickableSpan {
    private int textColor;

    public NoUnderlineSpan(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void onClick(@NonNull View widget) {

    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The super call sets the link colour and underline first. The two lines after it override
        // both.
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.setUnderlineText(false);
    }
}
