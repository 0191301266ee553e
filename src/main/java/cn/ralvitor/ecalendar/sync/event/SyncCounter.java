/*
 * Wraps a single public int count, which starts at zero by default.
 */
package cn.ralvitor.ecalendar.sync.event;

public class SyncCounter{
	public int count;
}
