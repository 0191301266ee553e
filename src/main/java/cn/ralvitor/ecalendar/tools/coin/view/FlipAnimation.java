/*
 * Rotates a view a full 360 degrees around its vertical axis over one second, slowing toward the
 * end. initialize fixes the pivot and timing, and each frame applyTransformation builds a camera
 * rotation and moves it onto that pivot.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

//实现3D旋转效果
public class FlipAnimation extends Animation {


    //中心X和Y坐标
    int centerX;
    int centerY;

    Camera  camera = new Camera();

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // Both pivot coordinates come from the width, so a 200-pixel-wide view turns around (100,
        // 100).
        centerX = centerY=width/2;
        setDuration(1000);//1秒

        setInterpolator(new DecelerateInterpolator());//减速运动，越来越慢
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();

        camera.save();
        //绕Y轴旋转
        camera.rotateY(360f*interpolatedTime);
        // Writes the camera's rotation straight into the transformation's own matrix, so no extra
        // copy is needed.
        camera.getMatrix(matrix);

        // The pre and post translations shift the origin to the pivot and back, so the view spins
        // about its centre and not its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

        // Restoring keeps the rotation from piling up on the shared camera from frame to frame.
        camera.restore();
    }
}
