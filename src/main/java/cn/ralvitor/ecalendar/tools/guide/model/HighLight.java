package cn.ralvitor.ecalendar.tools.guide.model;

import android.graphics.RectF;
import android.view.View;

/**
 * A view left clear in the guide's dimmed layer, in a shape, with padding around it.
 */
public class HighLight {
    public enum Shape { CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE }

    public final View view;
    public final Shape shape;
    public final int round;
    public final int padding;
    public final GuideConfig config;

    public HighLight(View view, Shape shape, int round, int padding, GuideConfig config) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        this.config = config;
    }

    /** Where the view lies in the given layer, padding included. */
    public RectF getRect(View layer) {
        int[] viewPos = new int[2];
        int[] layerPos = new int[2];
        view.getLocationInWindow(viewPos);
        layer.getLocationInWindow(layerPos);
        float left = viewPos[0] - layerPos[0] - padding;
        float top = viewPos[1] - layerPos[1] - padding;
        return new RectF(left, top, left + view.getWidth() + 2 * padding, top + view.getHeight() + 2 * padding);
    }
}
