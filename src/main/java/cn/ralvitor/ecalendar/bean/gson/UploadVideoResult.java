/*
 * Holds one video URL, set by the constructor; the field stays public and writable.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class UploadVideoResult {

	public UploadVideoResult(String url) {
		videoUrl = url;
	}

	public String videoUrl;
}
