/*
 * Interface fields are implicitly final constants: pending is 0, success 1, failed -1.
 */
package cn.ralvitor.ecalendar.sync.event;

public interface SyncResult{
	public static int RESULT_PENDING = 0;
	public static int RESULT_SUCCESS = 1;
	public static int RESULT_FAILED = -1;


}
