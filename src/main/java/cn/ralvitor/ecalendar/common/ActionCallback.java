/*
 * Declares start, stop and destroy callbacks; the interface imposes no call order.
 */
package cn.ralvitor.ecalendar.common;

public interface ActionCallback {

	void onStart();

	void onStop();

	void onDestroy();
}
