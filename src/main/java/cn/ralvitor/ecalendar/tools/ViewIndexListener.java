/*
 * Callback that reports a clicked view together with its position index.
 */
package cn.ralvitor.ecalendar.tools;

import android.view.View;

public interface ViewIndexListener {
	public abstract void onItemClick(View view, int position);
}
