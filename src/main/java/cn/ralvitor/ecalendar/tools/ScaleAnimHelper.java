/*
 * Plays a short pop-in scale animation on any view through one lazily created shared instance.
 * playScaleAnimation runs the animation at once on the main thread and otherwise posts it to the
 * view's message queue.
 */
package cn.ralvitor.ecalendar.tools;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ScaleAnimHelper {

	/**
	 * The holder class is loaded, and the instance created, only on the first getInstance call,
	 * and class initialization makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		private static ScaleAnimHelper INSTANCE = new ScaleAnimHelper();
	}
	private ScaleAnimHelper() {
	}

	public static ScaleAnimHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void playScaleAnimation(@Nullable final View view) {
		if (view == null) {
			return;
		}
		// Animators must start on the UI thread, so a call from any other thread is moved there
		// through view.post.
		if(Looper.getMainLooper() == Looper.myLooper()) {
			startScaleAnimation(view);
		} else {
			view.post(new Runnable() {
				@Override
				public void run() {
					startScaleAnimation(view);
				}
			});
		}
	}

	private void startScaleAnimation(View view) {
		if(view == null) {
			return;
		}
		AnimatorSet animatorSet = new AnimatorSet();

		// Scales from 0.2 up to 1.1 and then settles back at 1.0, giving a small overshoot.
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 1.1f, 1.0f);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1.1f, 1.0f);

		// Runs both axes together over the same 300 ms so that the view keeps its proportions.
		animatorSet.play(animatorX).with(animatorY);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(300);
		animatorSet.start();
	}
}
