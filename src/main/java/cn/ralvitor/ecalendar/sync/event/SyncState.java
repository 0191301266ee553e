/*
 * Holds a mutable int state code; the constructor always overwrites the idle default with its
 * argument.
 */
package cn.ralvitor.ecalendar.sync.event;

public class SyncState{
	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	

	public int state = STATE_IDLE;

	public SyncState(int state){
		this.state = state;
	}
}
