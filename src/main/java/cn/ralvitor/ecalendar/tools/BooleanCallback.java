/*
 * Single-method callback that receives one boolean result.
 */
package cn.ralvitor.ecalendar.tools;

public interface BooleanCallback {
	void onResult(boolean flag);
}
