/*
 * Base activity for the sign screens that sends both the hardware back key and an optional title
 * back button to exitActivity. On exit, it opens MainActivity when the screen was started with a
 * data URI using the zhwnl scheme.
 */
package cn.ralvitor.ecalendar.sign;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.lannenia.story.R;

public abstract class EWrapper extends EFragmentActivity{

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			// Returning true consumes the back key, so the superclass never sees it and
			// exitActivity is the only exit path.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * R.id.button_back is looked up only when titleNeeded is true, so layouts without that view
	 * must pass false.
	 */
	public void setupBackButton(boolean titleNeeded) {
		if (titleNeeded) {
			findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitActivity();
				}
			});
		}
	}
	

	@Override
	protected void onBeforeExit() {
		super.onBeforeExit();
		Uri data = getIntent().getData();
		if(data != null && data.toString().startsWith("zhwnl://")){
			startActivity(new Intent(this, MainActivity.class));
		}
	}
}
