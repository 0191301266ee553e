/*
 * Idle status value, the initial DownloadTask.status and addTask's reset value.
 */
package jallalor.mobi.market.download;

public interface DownloadConstants {
	public static final int STATUS_IDLE = 0;
}
