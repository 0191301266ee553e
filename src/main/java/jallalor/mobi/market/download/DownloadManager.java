/*
 * Keeps the process-wide download tasks in one static list. Its lookups and setters find a task by
 * comparing the given string with each task's packageName. DownloadThread writes size, progress
 * and status through these setters and reads them back through getTask. A setter returning false
 * tells the thread that no task matches any more, which it treats as a cancel.
 */
package jallalor.mobi.market.download;

import android.os.Environment;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadManager {
	/**
	 * Holds at most one entry per packageName as long as entries are added only through addTask.
	 */
	public static ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
	public static int maxRetry = 3;
	/**
	 * DownloadThread raises this only while it is below 3, so those increments never take it past
	 * 3.
	 */
	public static int retryCount = 3;

	public static DownloadTask getTask(String downloadUrl) {
		int size = tasks.size();
		for (int i = 0; i < size; i++) {
			if (tasks.get(i).packageName.equals(downloadUrl)) {
				return tasks.get(i);
			}
		}
		// A miss returns a fresh default task rather than null, so an unknown key reads as
		// downloadedBytes 0 and status STATUS_IDLE.
		return new DownloadTask();
	}

	public static int nextTaskId() {
		// The result is one more than the largest order above 49. With no tasks, or only tasks at
		// the default order 3, it returns 50; with orders 3 and 60 it returns 61.
		int order = 49;
		for (DownloadTask task : tasks) {
			if (task.order > order) {
				order = task.order;
			}
		}
		order = order + 1;
		return order;
	}

	public static boolean removeTask(String url) {
		boolean remove = false;
		int size = tasks.size();
		for (int i = 0; i < size; i++) {
			if (tasks.get(i).packageName.equals(url)) {
				// Only the first match is removed, and the break keeps the loop from indexing past
				// the shortened list.
				tasks.remove(i);
				remove = true;
				break;
			}
		}
		return remove;
	}

	//记录总大小
	public static boolean setState(String url, int totalSize) {
		boolean result = false;
		int size = tasks.size();
		for (int i = 0; i < size; i++) {
			if (tasks.get(i).packageName.equals(url)) {
				// Writes the given size into the task's state field.
				tasks.get(i).state = totalSize;
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean setDownloadedBytes(String url, int totalReadByte) {
		boolean result = false;
		int size = tasks.size();
		for (int i = 0; i < size; i++) {
			if (tasks.get(i).packageName.equals(url)) {
				tasks.get(i).downloadedBytes = totalReadByte;
				result = true;
				break;
			}
		}
		return result;
	}
	public static boolean setStatus(String url, int status){
		boolean result = false;
		int size = tasks.size();
		for(int i=0; i< size; i++){
			if(tasks.get(i).packageName.equals(url)){
				tasks.get(i).status = status;
				result = true;
				break;
			}
		}
		return result;
	}
	public static boolean setUnzipPath(String url, String unzipPath){
		boolean result = false;
		int size = tasks.size();
		for(int i=0; i< size; i++){
			if(tasks.get(i).packageName.equals(url)){
				tasks.get(i).unzipPath = unzipPath;
				result = true;
				break;
			}
		}
		return result;
	}

	public static void addTask(DownloadTask task) {
		boolean added = false;
		for (DownloadTask t : tasks) {
			if (t.packageName.equals(task.packageName)) {
				// An existing task in STATE_RETRY is reset to idle with its progress cleared, so
				// its next download starts from byte 0. In every case the passed-in object is
				// dropped when a task with that packageName already exists.
				if (t.status == DownloadTask.STATE_RETRY) {
					t.status = DownloadConstants.STATUS_IDLE;
					t.downloadedBytes = 0;
					t.state = 1;
				}
				added = true;
				break;
			}
		}
		if (!added) {
			tasks.add(task);
		}
	}

	public static String getSavePath(String downloadUrl) {
		String path = "";
		// Uses the public download folder when external storage is mounted, otherwise the system
		// download cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getPath() + "/download/";
		} else {
			path = Environment.getDownloadCacheDirectory().getPath() + "/";
		}
		// The query is stripped before the last path segment is taken, e.g.
		// ".../files/app.apk?v=2" gives "app.apk" under the chosen directory.
		if (downloadUrl.contains("?")) {
			String subUrl = downloadUrl.substring(0, downloadUrl.indexOf("?"));
			return path + subUrl.substring(subUrl.lastIndexOf("/") + 1);
		} else {
			return path + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		}
	}
}
