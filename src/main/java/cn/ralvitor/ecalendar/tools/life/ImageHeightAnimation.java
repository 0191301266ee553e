/*
 * Animates an ImageView's height over 500 ms from the height it had when this object was built to
 * a target height. Each frame rewrites the view's layout params and requests a new layout.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.nineoldandroids.animation.IntEvaluator;

public class ImageHeightAnimation extends Animation {

    private ImageView imageView;
    private int toHeight;
    private  int fromHeight ;

    public ImageHeightAnimation(ImageView imageView,int toHeight) {
        this.imageView = imageView;
        // The start height is read once, here, so it is whatever the view measured at
        // construction; a view not yet laid out reports 0.
        this.fromHeight = imageView.getHeight();
        this.toHeight = toHeight;
        this.setDuration(500);
        this.setInterpolator(new OvershootInterpolator());

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // OvershootInterpolator pushes interpolatedTime past 1 before settling, so going from 100
        // to 200 the height briefly goes above 200 (a fraction of 1.1 gives 210).
        Integer h = new IntEvaluator().evaluate(interpolatedTime, fromHeight, toHeight);
        imageView.getLayoutParams().height = h;
        imageView.requestLayout();
    }
}
