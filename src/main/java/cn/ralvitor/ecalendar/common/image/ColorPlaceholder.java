/*
 * Hands out solid-colour drawables in round-robin order over a fixed list of four colours. The
 * colours are parsed into ColorDrawables once and kept in a static list.
 */
package cn.ralvitor.ecalendar.common.image;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ColorPlaceholder {
    private static final String[] COLORS = {
            "#FFFEEB", "#EBFFFF", "#FFEBEB", "#EFF4FE"
    };

    private static List<Drawable> cachedDrawables;

    private static int index = 0;

    public static Drawable nextPlaceholder() {
        if (cachedDrawables == null || cachedDrawables.size() == 0) {
            cachedDrawables = new ArrayList<>(COLORS.length);
            for (String color : COLORS) {
                int intValue = Color.parseColor(color);
                cachedDrawables.add(new ColorDrawable(intValue));
            }
        }
        // index is wrapped before use, so index 5 gives position 1 and index becomes 2. Every
        // fourth call returns the same Drawable instance.
        int position = index %= COLORS.length;
        index += 1;
        return cachedDrawables.get(position);
    }
}
