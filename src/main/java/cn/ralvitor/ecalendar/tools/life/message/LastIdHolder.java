/*
 * Holds one static, unsynchronized timestamp shared process-wide, starting at zero.
 */
package cn.ralvitor.ecalendar.tools.life.message;

public class LastIdHolder {
	public static long lastRefreshTime = 0;
}
