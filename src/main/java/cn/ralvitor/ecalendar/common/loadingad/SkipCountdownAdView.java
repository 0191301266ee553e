/*
 * Adds a skip button and a once-per-second countdown to an ad view. A subclass calls
 * bindSkipLayout first and then startCountdown. The handler reads skipLayout and skipText on every
 * tick, so ticking before binding would fail. Ticks run on the main looper as message 1, and
 * stopCountdown removes any pending tick.
 */
package cn.ralvitor.ecalendar.common.loadingad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkipCountdownAdView extends AdViewBase {

	protected interface SkipCallback {
		void onSkipClicked();

		void onCountdownFinished();
	}
	
	private RelativeLayout skipLayout;
	private TextView skipText;
	/**
	 * Overwritten by bindSkipLayout, lowered by 1000 on each tick, and read by the skip report.
	 */
	private long remainingMillis = 3000L;
	private SkipCallback skipCallback;
	
	public SkipCountdownAdView(Activity act, ViewGroup adContainer, AdLoadingListener listener) {
		super(act, adContainer, listener);
	}

	protected void bindSkipLayout(RelativeLayout layout, long remainMillis, SkipCallback callback) {
		this.skipLayout = layout;
		this.remainingMillis = remainMillis;
		this.skipCallback = callback;
		this.skipText = layout.findViewById(R.id.tv_skip);
		skipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (skipCallback != null) {
					skipCallback.onSkipClicked();
				}
				JSONObject obj = new JSONObject();
				try {
					obj.put("c_id", adBean.id);
					// Seconds left, rounded up to match the label: after the first tick of a 3000
					// ms countdown, remainingMillis is 2000 while the label shows 3, and 2000 /
					// 1000 + 1 reports 3.
					obj.put("t_remain", (int) (remainingMillis / 1000) + 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EventReporter.report("ad-skip", obj);
			}
		});
	}

	protected void startCountdown() {
		countdownHandler.sendEmptyMessage(1);
	}
	
	protected void stopCountdown(){
		countdownHandler.removeMessages(1);
	}

	// Ticks once per second, updating the skip label until the time runs out
	protected Handler countdownHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				skipLayout.setVisibility(View.VISIBLE);
				if (remainingMillis > 0) {
					skipText.setText(remainingMillis / 1000 + "");
				}

				// With 3000 ms the label reads 3, 2 and 1 on ticks one second apart; the fourth
				// tick finds 0, calls onCountdownFinished and schedules no more ticks.
				if (remainingMillis <= 0) {
					if (skipCallback != null) {
						skipCallback.onCountdownFinished();
					}
				} else {
					remainingMillis = remainingMillis - 1000;
					countdownHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	};

}
