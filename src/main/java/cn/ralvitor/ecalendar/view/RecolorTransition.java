/*
 * A support-library Transition that animates TextView text color between scenes. captureValues
 * records each TextView's current color under TEXT_COLOR_KEY for both the start and end snapshots.
 * createAnimator turns a differing pair of colors into an ObjectAnimator on the textColor
 * property; anything else yields no animator.
 */
package cn.ralvitor.ecalendar.view;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Description :支持改变文字颜色的过渡动画
 */
public class RecolorTransition extends Transition {
    private static final String TEXT_COLOR_KEY = "android:recolor:textColor";

    public RecolorTransition() {
        super();
    }

    public RecolorTransition(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Views that are not TextViews leave no entry, which later makes createAnimator return null
     * for them.
     */
    private void captureValues(TransitionValues transitionValues) {
        if(transitionValues.view instanceof TextView) {
            transitionValues.values.put(TEXT_COLOR_KEY, ((TextView) transitionValues.view).getCurrentTextColor());
        }
    }

    @Override
    public void captureStartValues(@NonNull TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(@NonNull TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Nullable
    @Override
    public Animator createAnimator(@NonNull ViewGroup sceneRoot, @Nullable TransitionValues startValues, @Nullable TransitionValues endValues) {
        // Null snapshots occur when the view exists in only one scene, so appearing and
        // disappearing views get no color animation.
        if(startValues == null || endValues == null) {
            return null;
        }
        View view = endValues.view;
        if(!(view instanceof TextView)) {
            return null;
        }
        TextView textView = (TextView) view;
        Object startColor = startValues.values.get(TEXT_COLOR_KEY);
        Object endColor = endValues.values.get(TEXT_COLOR_KEY);
        if(startColor == null || endColor == null) {
            return null;
        }
        int from = (int) startColor;
        int end = (int) endColor;
        ObjectAnimator objectAnimator = null;
        if(from != end) {
            // Setting the end color first leaves the view correct if the animator is skipped; the
            // animator then starts from the old color. ArgbEvaluator blends each channel
            // separately, whereas plain int interpolation would mix the packed bytes into
            // unrelated colors.
            textView.setTextColor(end);
            objectAnimator = ObjectAnimator.ofInt(textView, "textColor", from, end);
            objectAnimator.setEvaluator(new ArgbEvaluator());
        }
        //noinspection UnnecessaryLocalVariable
        return objectAnimator;
    }
}
