/*
 * Downloads one URL on its own thread into saveDir, resuming from the progress stored in
 * DownloadManager when the server honours a Range request. run opens the connection, and
 * handleResponse follows 301/302/303 redirects through handleRedirect and reads the content
 * length. handleRangeDownload then reopens the final URL with a Range header, and downloadFile
 * streams the body to disk. Progress, status and the cancel and pause signals all pass through
 * DownloadManager's shared task list, looked up with the URL given to the constructor.
 * TaskCallback hears about ready, paused, cancelled, unzipping and finished states.
 */
package jallalor.mobi.market.download;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class DownloadThread extends Thread {
	private int downloadId = 0;
	private String saveDir = "";
	private String url = "";
	private boolean unzip = false;
	private String password = "";
	private DownloadMarketService.TaskCallback listener = null;
	private Context context;

	/**
	 * downloadFile joins saveDirPath to the file name by plain concatenation, so the path must end
	 * with a separator.
	 */
	public DownloadThread(Context contex, int id, boolean isUnzip, String unzipPwd, String downloadUrl, DownloadMarketService.TaskCallback callback, String saveDirPath) {
		this.context = contex;
		this.downloadId = id;
		this.unzip = isUnzip;
		this.password = unzipPwd;
		this.saveDir = saveDirPath;
		this.url = downloadUrl;
		this.listener = callback;
	}

	/**
	 * 由证书流创建信任管理器
	 */
	private static TrustManager[] createTrustManagers(final InputStream... certificates) {
		// Returns null when there are no streams, and also when building the store fails.
		if (certificates == null || certificates.length <= 0) {
			return null;
		}
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store that holds only the supplied
			// certificates.
			store.load(null);
			int index = 0;
			for (InputStream certStream : certificates) {
				// Each certificate gets its position as its alias ("0", "1" and so on), so aliases
				// never collide.
				String certificateAlias = Integer.toString(index++);
				store.setCertificateEntry(certificateAlias, factory.generateCertificate(certStream));
				// Each stream is closed once its certificate is read; close failures are ignored.
				if (certStream != null) {
					try {certStream.close();} catch (IOException e) {}
				}
			}
			TrustManagerFactory factory2 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory2.init(store);
			return factory2.getTrustManagers();
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}

	public void run() {
		//设置当前状态为下载中
		DownloadManager.setStatus(url, DownloadTask.STATE_DOWNLOADING);
		try {
			URL serverURL = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) serverURL.openConnection();
			// Allows 10 s to connect and 20 s between reads; every connection this class opens
			// uses the same values.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(20000);
			// Asks for an uncompressed body so that the content length and byte offsets match the
			// bytes written to disk.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.setInstanceFollowRedirects(true);
			handleResponse(urlConnection, false);
		} catch (Exception e) {
			// This catch only sees failures from building the URL or opening the connection,
			// because handleResponse catches its own exceptions. The task is then marked
			// STATE_RETRY, and the listener treats it as paused.
			if (DownloadManager.retryCount < 3) {
				DownloadManager.retryCount++;
			}
			DownloadManager.setStatus(url, DownloadTask.STATE_RETRY);
			if (listener != null) {
				listener.onTaskPaused(url);
			}
			e.printStackTrace();
		}
	}

	private void downloadFile(HttpURLConnection connection, boolean rangeRequest) {
		try {
			InputStream inputStream = null;
			InputStream byteReader = null;
			RandomAccessFile randomAccessFile = null;
			BufferedOutputStream fos = null;
			// This local url is the connection's final address after redirects and is used only
			// for the file name; this.url stays the DownloadManager key.
			String url = connection.getURL().toString();
			// Holds the progress stored by an earlier run, which becomes the seek offset when
			// resuming.
			int totalReadByte = DownloadManager.getTask(this.url).downloadedBytes;
			File parentDir = new File(saveDir);
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			String fileName;
			if (url.contains("?")) {
				String subUrl = url.substring(0, url.indexOf("?"));
				fileName = subUrl.substring(subUrl.lastIndexOf("/") + 1);
			} else {
				fileName = url.substring(url.lastIndexOf("/") + 1);
			}
			if (TextUtils.isEmpty(fileName)) {
				fileName = "temp";
			}
			String targetFileName = saveDir + fileName;
			File file = new File(targetFileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			MLog.d("download file", file.length());
			if (rangeRequest) {
				//range下载
				MLog.d("download ", "range:" + totalReadByte);
				// Mode "rwd" writes content to the device on every write and does not truncate, so
				// bytes from earlier runs stay in place.
				randomAccessFile = new RandomAccessFile(file, "rwd");
				// With a 206 reply the body starts at totalReadByte, so writing there continues
				// exactly where the last run stopped, e.g. 1,000,000 stored bytes means a seek to
				// offset 1,000,000.
				if (totalReadByte > 0) {
					randomAccessFile.seek((long) totalReadByte);
				}
				MLog.d("download raf file", randomAccessFile.length());
				inputStream = connection.getInputStream();
				byteReader = new PushbackInputStream(new BufferedInputStream(inputStream, 16384));
				byte[] buffer = new byte[8192];
				if (listener != null) {
					listener.onTaskReady(this.url);
				}
				while (true) {
					int count = byteReader.read(buffer);
					if (count == -1) {
						break;
					}
					randomAccessFile.write(buffer, 0, count);
					totalReadByte += count;
					// Stores the running total after each chunk. A false return means the task was
					// removed from DownloadManager, which is handled as a cancel.
					boolean result = DownloadManager.setDownloadedBytes(this.url, totalReadByte);
					if (!result) {
						MLog.d("download stop", "range-end:" + totalReadByte);
						byteReader.close();
						inputStream.close();
						connection.disconnect();
						randomAccessFile.close();
						if (DownloadManager.retryCount < 3) {
							DownloadManager.retryCount++;
						}
						if (listener != null) {
							listener.onTaskCancelledById(this.downloadId, this.url);
						}
						return;
					}
					// A pause keeps the partial file and the stored byte count and sends no
					// callback.
					if (isPaused()) {
						if (DownloadManager.retryCount < 3) {
							DownloadManager.retryCount++;
						}
						MLog.d("download pause", "range-end:" + totalReadByte);
						byteReader.close();
						inputStream.close();
						connection.disconnect();
						randomAccessFile.close();
						return;
					}
				}
			} else {
				// Without a 206 reply the server sends the whole file, so the file is truncated
				// and counting restarts at 0 instead of at the stored offset.
				fos = new BufferedOutputStream(new FileOutputStream(file), 256);
				MLog.d("download ", "not range");
				inputStream = connection.getInputStream();
				byteReader = new PushbackInputStream(new BufferedInputStream(inputStream, 256));
				byte[] buffer = new byte[128];
				if (listener != null) {
					listener.onTaskReady(this.url);
				}
				int totalRead = 0;
				while (true) {
					int count = byteReader.read(buffer);
					if (count == -1) {
						break;
					}
					fos.write(buffer, 0, count);
					totalRead += count;
					boolean result = DownloadManager.setDownloadedBytes(this.url, totalRead);
					if (!result) {
						byteReader.close();
						inputStream.close();
						connection.disconnect();
						fos.close();
						if (DownloadManager.retryCount < 3) {
							DownloadManager.retryCount++;
						}
						if (listener != null) {
							listener.onTaskCancelledById(this.downloadId, this.url);
						}
						return;
					}
					if (isPaused()) {
						if (DownloadManager.retryCount < 3) {
							DownloadManager.retryCount++;
						}
						byteReader.close();
						inputStream.close();
						connection.disconnect();
						fos.close();
						return;
					}
				}
			}
			// Reached only at end of stream; the early returns above close their own streams.
			byteReader.close();
			inputStream.close();
			connection.disconnect();
			if (fos != null) {
				fos.close();
			}
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
			// Unzipping runs only for a .zip name with unzip enabled and a non-empty password. The
			// listener gets onTaskIdle while the status is STATE_UNZIPPING.
			if (fileName.toLowerCase().endsWith(".zip") && unzip && !this.password.equals("")) {
				DownloadManager.setStatus(this.url, DownloadTask.STATE_UNZIPPING);
				if (listener != null) {
					listener.onTaskIdle(this.url);
				}
				String unZipPath = ZipUtils.unzip(file.getAbsolutePath(), this.password);
				DownloadManager.setUnzipPath(this.url, unZipPath);
			}
			if (DownloadManager.retryCount < 3) {
				DownloadManager.retryCount++;
			}
			// The status is set to STATE_DONE before onTaskDownloaded, so a listener that reads
			// the task sees it as finished.
			DownloadManager.setStatus(this.url, DownloadTask.STATE_DONE);
			if (listener != null) {
				listener.onTaskDownloaded(file.getAbsolutePath(), this.url);
			}
		} catch (Exception e) {
			// Any I/O or unzip failure marks the task STATE_RETRY and reports it as paused; the
			// stored byte count stays as last written.
			if (DownloadManager.retryCount < 3) {
				DownloadManager.retryCount++;
			}
			DownloadManager.setStatus(this.url, DownloadTask.STATE_RETRY);
			if (listener != null) {
				listener.onTaskPaused(this.url);
			}
			e.printStackTrace();
		}
	}

	private void handleResponse(HttpURLConnection connection, boolean second) {
		try {
			//获得响应信息
			int responseCode = connection.getResponseCode();
			CommonUtils.noOpStringE("Download code:" + responseCode);
			String url = connection.getURL().toString();
			//重定向
			if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
				handleRedirect(connection);
			} else {
				// getContentLength returns -1 when the length is unknown or beyond int range, and
				// the exception below turns such replies into a retry.
				int totalSize = connection.getContentLength();
				if (totalSize > 0) {
					//记录总大小
					boolean result = DownloadManager.setState(this.url, totalSize);
					// A false result means no task matches this.url, so the download stops without
					// a status change or callback.
					if (!result) {
						return;
					}
					int totalReadByte = DownloadManager.getTask(this.url).downloadedBytes;
					//断点续传
					handleRangeDownload(url, totalReadByte);
				} else {
					throw new RuntimeException("total size exception:" + totalSize);
				}
			}
		} catch (Exception e) {
			// Failures from redirects, from the range request and from the size check all end the
			// same way: STATE_RETRY plus onTaskPaused.
			if (DownloadManager.retryCount < 3) {
				DownloadManager.retryCount++;
			}
			DownloadManager.setStatus(this.url, DownloadTask.STATE_RETRY);
			if (listener != null) {
				listener.onTaskPaused(this.url);
			}
			e.printStackTrace();
		}
	}

	//判断是否暂停
	private boolean isPaused() {
		// getTask gives back a default idle task for an unknown URL, so such a URL counts as not
		// paused.
		DownloadTask t = DownloadManager.getTask(this.url);
		boolean paused = false;
		if (t != null) {
			if (DownloadManager.getTask(this.url).status == DownloadTask.STATE_PAUSED) {
				paused = true;
			}
		}
		return paused;
	}

	private void handleRedirect(HttpURLConnection connection) throws Exception {
		String newUrl = connection.getHeaderField("Location");
		CommonUtils.noOpStringE("Download Redirects newUrl:" + newUrl);
		URL serverURL = new URL(newUrl);
		HttpURLConnection connection1 = (HttpURLConnection) serverURL.openConnection();
		connection1.setConnectTimeout(10000);
		connection1.setReadTimeout(20000);
		connection1.setRequestProperty("Accept-Encoding", "identity");
		connection1.setInstanceFollowRedirects(true);
		// The new reply goes back through handleResponse, so a chain of redirects is followed one
		// hop per call.
		handleResponse(connection1, true);
	}

	//断点续传
	private void handleRangeDownload(String url, int position) throws Exception {
		CommonUtils.noOpStringE("handleRangeDownload:" + url);
		URL serverURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) serverURL.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestProperty("Accept-Encoding", "identity");
		conn.setInstanceFollowRedirects(true);
		// Requests the bytes from position to the end, e.g. "bytes=0-" for a fresh task; a 206
		// reply means the server honoured the range.
		conn.setRequestProperty("Range", "bytes=" + position + "-");
		if (conn.getResponseCode() == 206) {
			CommonUtils.noOpStringE("Download start");
			//断点
			downloadFile(conn, true);
		} else {
			CommonUtils.noOpStringE("Download start");
			downloadFile(conn, false);
		}
	}
}
