/*
 * Delivers a typed result through onResult, then signals completion through onDone.
 */
package cn.ralvitor.ecalendar.remind;

public interface Callback<T> {

	public void onResult(T result);

	public void onDone();
}
