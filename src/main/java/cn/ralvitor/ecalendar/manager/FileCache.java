/*
 * Keeps local copies of remote and local files in fixed directories. Each copy is named after the
 * decoded last path segment of its URL, with any query removed. The get methods return a path at
 * once when the copy exists. Otherwise they start a background thread that streams the URL to disk
 * and posts the path through a Handler to a callback on the calling thread. downloadingUrls is
 * shared by those threads: each adds its URL before the transfer and removes it afterwards.
 * Helpers copy, rename and delete files, read a stream into a string, and write a downscaled image
 * into the temp directory.
 */
package cn.ralvitor.ecalendar.manager;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;

public class FileCache {
	/**
	 * URLs whose download threads are running; every access in this class locks on the list
	 * itself, and each thread adds its own entry, so one URL can appear more than once.
	 */
	public static ArrayList<String> downloadingUrls = new ArrayList<String>();

	/**
	 * Copies assertFilePath into saveDir under the name derived from strUrl; a missing source or
	 * an existing destination returns without copying. saveDir is concatenated directly, so it
	 * must end with a separator.
	 */
	public static void copyFile(String assertFilePath, String strUrl, String saveDir) throws IOException {
		File file = new File(assertFilePath);
		if (!file.exists()) {
			return;
		}

		if (strUrl.contains("?")) {
			strUrl = strUrl.substring(0, strUrl.indexOf("?"));
		}
		strUrl = URLDecoder.decode(strUrl);
		String fileName = strUrl.substring(strUrl.lastIndexOf("/") + 1);

		File dir = new File(saveDir);
		if (!dir.exists())
			dir.mkdirs();

		File destFile = new File(saveDir + fileName);
		if (destFile.exists())
			return;

		BufferedOutputStream destout = null;
		BufferedInputStream srcin = null;
		byte[] buffer = new byte[5 * 1024];
		int numread;
		try {
			srcin = new BufferedInputStream(new FileInputStream(file));
			destout = new BufferedOutputStream(new FileOutputStream(destFile));
			while ((numread = srcin.read(buffer)) != -1) {
				// 写入到输出流
				destout.write(buffer, 0, numread);
			}
			destout.flush();
		} finally {
			if (srcin != null)
				srcin.close();
			if (destout != null) {
				destout.close();
			}
		}
	}

	/**
	 * Renames oldFileName within its own directory to the last decoded segment of fileName, query
	 * removed; returns false if the source is missing or File.renameTo fails.
	 */
	public static boolean renameFile(String oldFileName, String fileName) {

		File file = new File(oldFileName);
		if (!file.exists()) {
			return false;
		}

		if (fileName.contains("?")) {
			fileName = fileName.substring(0, fileName.indexOf("?"));
		}
		fileName = URLDecoder.decode(fileName);
		String strNewName = fileName.substring(fileName.lastIndexOf("/") + 1);

		return file.renameTo(new File(file.getParent() + "/" + strNewName));
	}

	public interface UrlPathCallback {
		void onUrlPathReady(String strPath, final String url);
	}

	/**
	 * Returns the cached path in RECORD_DIR when the image is there. Otherwise an http URL is
	 * downloaded on a new thread and null is returned, with the path reaching callback later. A
	 * non-http URL is looked up as an uploaded local image and never triggers the callback. The
	 * Handler binds to the calling thread's Looper, so that thread needs one.
	 */
	public static String getOrDownloadImage(final String url, final UrlPathCallback callback) {
		String strPath = null;
		if (url == null || (url != null && url.equals("")))
			return null;

		String strUrl = url;
		if (strUrl.contains("?")) {
			strUrl = strUrl.substring(0, strUrl.indexOf("?"));
		}
		strUrl = URLDecoder.decode(strUrl);
		String fileName = strUrl.substring(strUrl.lastIndexOf("/") + 1);

		File dir = new File(AppConstants.RECORD_DIR);
		if (!dir.exists())
			dir.mkdirs();

		File file = new File(AppConstants.RECORD_DIR + fileName);
		if (file.exists()) {
			strPath = AppConstants.RECORD_DIR + fileName;
		} else {
			final Handler hand = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (callback != null)
						callback.onUrlPathReady((String) msg.obj, url);
				}
			};
			if (!url.startsWith("http")) {
				// local image: look up the file name of its uploaded copy
				Cursor cursor = CalendarDatabaseManager.getInstance(ApplicationManager.appContext)
						.queryUploadImage(AppConstants.RECORD_DIR + fileName);
				if (null != cursor) {
					if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
						int flag = cursor.getInt(cursor.getColumnIndex("flag"));
						String netUrl = cursor.getString(cursor.getColumnIndex("neturl"));
						// Only a row with flag 1 and a non-empty neturl yields a path: RECORD_DIR
						// plus the last segment of neturl.
						if ((flag == 1) && (netUrl != null) && (!netUrl.equals(""))) {
							netUrl = AppConstants.RECORD_DIR + netUrl.substring(netUrl.lastIndexOf("/") + 1);
							strPath = netUrl;
						}
					}
					cursor.close();
				}
			} else {
				new Thread() {
					@Override
					public void run() {
						synchronized (downloadingUrls) {
							downloadingUrls.add(url);
						}
						URLConnection conn = null;
						InputStream is = null;
						PushbackInputStream inStream = null;
						BufferedOutputStream outStream = null;
						try {
							URL Url = new URL(url);
							conn = Url.openConnection();
							conn.connect();
							is = conn.getInputStream();

							inStream = new PushbackInputStream(new BufferedInputStream(is, 256));
							outStream = new BufferedOutputStream(new FileOutputStream(file), 256);
							byte[] tempBytes = new byte[128];
							int bits = 0;
							while ((bits = inStream.read(tempBytes)) != -1) {
								outStream.write(tempBytes, 0, bits);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (is != null) {
									is.close();
								}
								if (inStream != null) {
									inStream.close();
								}
								if (outStream != null) {
									outStream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// The path is posted after the streams are closed, whether or not the
						// transfer succeeded.
						Message msg = hand.obtainMessage(0, AppConstants.RECORD_DIR + fileName);
						hand.sendMessage(msg);
						synchronized (downloadingUrls) {
							downloadingUrls.remove(url);
						}
					}
				}.start();
			}
		}
		return strPath;
	}

	/**
	 * Uses the same name derivation as the download methods but only reports an existing file:
	 * saveDIR + fileName if present, else null. It still creates saveDIR when missing.
	 */
	public static String getLocalFilePath(String url, String saveDIR) {
		String strPath = null;
		if (url == null || (url != null && url.equals("")))
			return null;

		String strUrl = url;
		if (strUrl.contains("?")) {
			strUrl = strUrl.substring(0, strUrl.indexOf("?"));
		}
		strUrl = URLDecoder.decode(strUrl);
		String fileName = strUrl.substring(strUrl.lastIndexOf("/") + 1);

		File dir = new File(saveDIR);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(saveDIR + fileName);
		if (file.exists()) {
			strPath = saveDIR + fileName;
		}

		return strPath;
	}

	public interface PathCallback {
		void onPathReady(String strPath);
	}

	/**
	 * Works like getOrDownloadImage for any URL and directory. The thread writes to fileName +
	 * ".tmp" and moves it into place only when the byte count equals the reported content length.
	 */
	public static String getOrDownloadFile(final String url, final String saveDIR, final PathCallback callback) {
		String strPath = null;
		if (url == null || (url != null && url.equals("")))
			return null;

		String strUrl = url;
		if (strUrl.contains("?")) {
			strUrl = strUrl.substring(0, strUrl.indexOf("?"));
		}
		strUrl = URLDecoder.decode(strUrl);
		String fileName = strUrl.substring(strUrl.lastIndexOf("/") + 1);

		File dir = new File(saveDIR);
		if (!dir.exists())
			dir.mkdirs();

		File file = new File(saveDIR + fileName);
		if (file.exists()) {
			strPath = saveDIR + fileName;
		} else {
			final Handler hand = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (callback != null)
						callback.onPathReady((String) msg.obj);
				}
			};

			// A leftover temp file from an earlier attempt is replaced by an empty one before the
			// thread starts.
			File tmpFile = new File(saveDIR + fileName + ".tmp");
			if (tmpFile.exists())
				tmpFile.delete();
			try {
				tmpFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			new Thread() {
				@Override
				public void run() {
					synchronized (downloadingUrls) {
						downloadingUrls.add(url);
					}
					URLConnection conn = null;
					InputStream is = null;
					PushbackInputStream inStream = null;
					BufferedOutputStream outStream = null;
					int contentLen = 0;
					long curLen = 0;
					try {
						URL Url = new URL(url);
						conn = Url.openConnection();
						// getContentLength returns -1 when the server sends no length; curLen is
						// never negative, so such a download is deleted.
						contentLen = conn.getContentLength();
						conn.connect();
						is = conn.getInputStream();
						inStream = new PushbackInputStream(new BufferedInputStream(is, 256));
						outStream = new BufferedOutputStream(new FileOutputStream(tmpFile), 256);
						byte[] tempBytes = new byte[128];
						int bits = 0;
						while ((bits = inStream.read(tempBytes)) != -1) {
							outStream.write(tempBytes, 0, bits);
							curLen += bits;
						}
						// keep the download only when it is complete
						if (curLen == contentLen)
							renameFile(saveDIR + fileName + ".tmp", saveDIR + fileName);
						else
							tmpFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (inStream != null) {
								inStream.close();
							}
							if (outStream != null) {
								outStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The callback gets saveDIR + fileName even when the temp file was deleted or
					// the transfer threw.
					Message msg = hand.obtainMessage(0, saveDIR + fileName);
					hand.sendMessage(msg);
					synchronized (downloadingUrls) {
						downloadingUrls.remove(url);
					}
				}
			}.start();
		}
		return strPath;
	}

	/**
	 * Deletes depth-first: children go before their directory, because File.delete removes only
	 * empty directories.
	 */
	public static void deletePath(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			return;
		} else {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deletePath(files[i].getPath());
				}
			}
			file.delete();
		}
	}

	/**
	 * Reads with the platform default charset and joins lines with their terminators dropped, so
	 * "a\nb" yields "ab". An IOException returns whatever was read before it.
	 */
	public static String readStreamToString(InputStream in) {
		String resultString = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			while ((line = reader.readLine()) != null) {
				resultString += line;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return resultString;
	}

	/**
	 * Decodes localPath downscaled toward newSize and saves it in TEMP_DIR under the name
	 * hashBytesHex gives for the adjusted URL, then returns that name. It returns null on an empty
	 * url, an exception or running out of memory. A non-empty existing file skips decoding.
	 */
	public static String cacheResizedImage(String localPath, String url, int newSize) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		// For the recognised image hosts, the level from levelForValue is appended, after removing
		// any earlier "!w<digits>.jpg" suffix, so each size gets its own cache name.
		if (url.startsWith("http://static.cdnhost.example")) {
			url = url + ".w" + CommonUtils.levelForValue(newSize) + ".jpg";
		} else if (url.contains(".static.cdnhost.example")) {
			url = url.replaceAll("!w[0-9]*\\.jpg", "") + "!w" + CommonUtils.levelForValue(newSize) + ".jpg";
		} else if (url.contains("img.newsimages.example")) {
			url = url.replaceAll("!w[0-9]*\\.jpg", "") + "!w" + CommonUtils.levelForValue(newSize) + ".jpg";
		}

		String fileName = CommonUtils.hashBytesHex(url.getBytes());
		File file = new File(AppConstants.TEMP_DIR + fileName);
		if (file.exists() && file.length() > 0) {
			return fileName;
		}

		FileOutputStream fos = null;
		Bitmap bitmapResized = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into outWidth, without allocating pixels.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(localPath, options);

			try {
				options.inJustDecodeBounds = false;
				// Sample size is the integer ratio of width to target: 1200 wide at newSize 300
				// gives 4. A width of 200 at newSize 300 gives 0, which is raised to 1 below, and
				// newSize 0 gives 1.
				options.inSampleSize = newSize > 0 ? (options.outWidth / newSize) : 1;
				if (options.inSampleSize <= 0) {
					options.inSampleSize = 1;
				}
				bitmapResized = BitmapFactory.decodeFile(localPath, options);
				try {
					fos = new FileOutputStream(file);
					// PNG sources stay PNG; all others are written as JPEG at quality 70, a value
					// the PNG encoder ignores.
					if (localPath.toLowerCase().endsWith(".png")) {
						if (bitmapResized.compress(Bitmap.CompressFormat.PNG, 70, fos)) {
							fos.flush();
							fos.close();
						}
					} else {
						if (bitmapResized.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
							fos.flush();
							fos.close();
						}
					}
					bitmapResized.recycle();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					if (file.exists()) {
						file.delete();
					}
				}
				return fileName;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				if (file.exists()) {
					file.delete();
				}
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (file.exists()) {
				file.delete();
			}
			return null;
		}
	}

	/**
	 * Deletes a file, or a directory after all of its contents. A path that is neither, such as a
	 * missing one, is left alone. A null or empty listing deletes the directory directly.
	 */
	public static void deleteRecursively(final File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		
		if (file.isDirectory()) {
			File [] files = file.listFiles();
			if (files == null || files.length == 0) {
			    file.delete();
			    return;
			}
				    
			for (int i=0; i<files.length; i++) {
			    deleteRecursively(files[i]);
			}
			file.delete();
		}
	}
}
