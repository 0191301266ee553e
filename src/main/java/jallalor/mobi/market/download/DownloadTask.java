/*
 * Holds one download's settings and mutable progress, which DownloadManager and DownloadThread
 * read and change in place.
 */
package jallalor.mobi.market.download;

import android.app.Notification;

import cn.ralvitor.ecalendar.custom.ad.AdInfo;

public class DownloadTask {
	public int code = 0;
	/**
	 * Only orders above 49 affect DownloadManager.nextTaskId, so this default of 3 never does.
	 */
	int order = 3;
	public String url = "";
	public String packageName = "";
	public boolean autoInstall = false;
	public String savePath = "";
	public long totalSize = 0l;
	public String iconUrl = "";
	public String title = "";
	/**
	 * Starts at 1. DownloadManager.setState overwrites it with the response's content length, and
	 * addTask sets it back to 1 on retry.
	 */
	public int state = 1;
	public int downloadedBytes = 0;//下载的大小
	public int status = DownloadConstants.STATUS_IDLE;
	public String versionName = "";
	public String unzipPath = "";
	Notification notification = null;
	public boolean installed = false;
	public boolean cancelled = false;
	public String description = "";
	public boolean hidden = false;
	public int retries = 0;
	public String errorMessage = "";
	public AdInfo adInfo;//对应的广告信息
	public String extra;
	public int taskId = -1;

	//状态常量值定义
	public static final int STATE_PAUSED = 5;//任务暂停
	public static final int STATE_DOWNLOADING = 1;//正在下载
	public static final int STATE_UNZIPPING = 3;//正在解压
	public static final int STATE_DONE = 2;//下载成功
	public static final int STATE_RETRY = 404;//下载失败
}
