/*
 * Rocks a view side to side by rotating it about a point below its bottom centre, with four full
 * swings over the animation's duration.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ShakeAnimation extends Animation {

    private int width;
    private int height;

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        this.width = width;
        this.height = height;
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Angle = 10·sin(8π·t) degrees, so t = 1/16 gives +10, t = 3/16 gives −10, and four cycles
        // are complete at t = 1. The pivot is half the width across and 7/6 of the height down,
        // using sizes stored by initialize.
        t.getMatrix().setRotate((float) (Math.sin(interpolatedTime * Math.PI * 8) * 10), width/2, height*7/6);
        super.applyTransformation(interpolatedTime, t);
    }
}
