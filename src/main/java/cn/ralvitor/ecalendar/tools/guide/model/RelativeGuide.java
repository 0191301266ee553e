package cn.ralvitor.ecalendar.tools.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A hint layout placed beside a highlight: below it (Gravity.BOTTOM), above it (TOP), or to its
 * left or right.
 */
public class RelativeGuide {
    public final int layoutRes;
    public final int gravity;

    public RelativeGuide(int layoutRes, int gravity) {
        this.layoutRes = layoutRes;
        this.gravity = gravity;
    }

    /** Inflates the hint into the guide's layer, next to the highlighted rectangle. */
    public View addTo(ViewGroup layer, RectF rect) {
        View view = LayoutInflater.from(layer.getContext()).inflate(layoutRes, layer, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (gravity) {
            case Gravity.TOP:
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = (int) (layer.getHeight() - rect.top);
                params.leftMargin = (int) rect.left;
                break;
            case Gravity.LEFT:
                params.gravity = Gravity.RIGHT;
                params.rightMargin = (int) (layer.getWidth() - rect.left);
                params.topMargin = (int) rect.top;
                break;
            case Gravity.RIGHT:
                params.leftMargin = (int) rect.right;
                params.topMargin = (int) rect.top;
                break;
            default:
                params.topMargin = (int) rect.bottom;
                params.leftMargin = (int) rect.left;
                break;
        }
        layer.addView(view, params);
        return view;
    }
}
