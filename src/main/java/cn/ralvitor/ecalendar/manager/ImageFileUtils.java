/*
 * Copies bundled raw resources or a local file to fixed share-image paths on external storage, and
 * downloads bitmaps through a file cache kept in a caller-given directory. Every method first
 * checks through isSdCardMounted that external storage is mounted. When it is not, the copy
 * methods do nothing, and downloadBitmap returns the decoded bitmap without caching it.
 * saveMomentsShareImage and copyFileToShare write the same target path, so whichever runs last
 * determines its content.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.lannenia.story.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class ImageFileUtils {
    /**
     * Compares the external storage state with the mounted state. The other methods here, and
     * SettingsDbManager, use it as the gate before touching files.
     */
    public static boolean isSdCardMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes any existing file at AppConstants.SHARE_IMAGE, then writes the raw icon_share
     * resource in its place. I/O exceptions propagate to the caller.
     */
    public static void saveShareIcon(Context context) throws Exception {
        File myImageFile = new File(AppConstants.SHARE_IMAGE);
        if (!isSdCardMounted()) {
            return;
        }
        if (myImageFile.exists()) {
            myImageFile.delete();
        }
        InputStream myInput = context.getResources().openRawResource(R.raw.icon_share);
        FileOutputStream myOutput = new FileOutputStream(myImageFile);
        byte[] buffer = new byte[8192];
        int length;
        // Copies in 8 KB chunks and stops when read returns 0 or -1 at end of stream.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.close();
        myInput.close();
    }

    /**
     * Does the same copy as saveShareIcon but to SHARE_PYQ_IMAGE, without deleting first.
     * FileOutputStream truncates an existing file, so the result is the same.
     */
    public static void saveMomentsShareImage(Context context)
            throws Exception {
        File myImageFile = new File(AppConstants.SHARE_PYQ_IMAGE);
        if (!isSdCardMounted()) {
            return;
        }
        InputStream myInput = context.getResources().openRawResource(R.raw.img_share_pyq);
        FileOutputStream myOutput = new FileOutputStream(myImageFile);
        byte[] buffer = new byte[8192];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.close();
        myInput.close();
    }

    /**
     * Overwrites SHARE_PYQ_IMAGE with the bytes of an arbitrary file. Errors are printed and
     * swallowed, so the caller cannot tell whether the copy completed.
     */
    public static void copyFileToShare(String sourcePath) {
        File file = new File(AppConstants.SHARE_PYQ_IMAGE);
        if (!isSdCardMounted()) {
            return;
        }
        File fileFrom = new File(sourcePath);
        // 文件流
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            // 新建文件输入流并对它进行缓冲
            inBuff = new BufferedInputStream(new FileInputStream(fileFrom));
            // 新建文件输出流并对它进行缓冲
            outBuff = new BufferedOutputStream(new FileOutputStream(file));

            // 缓冲数组
            byte[] b = new byte[1024 * 5];
            int len;
            // Copies in 5 KB chunks until read returns -1.
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            // 刷新此缓冲的输出流
            outBuff.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            try {
                if (inBuff != null)
                    inBuff.close();
                if (outBuff != null)
                    outBuff.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


	/**
	 * Returns the bitmap for the URL, preferring a non-empty cached file named after the URL's
	 * last path segment. dirPath is concatenated directly with that name, so it must end with a
	 * separator. The class-level lock keeps two calls from writing the same cache file at once. A
	 * null or empty URL returns null.
	 */
	public synchronized static Bitmap downloadBitmap(String urlString,String dirPath) {
		if (urlString == null || (urlString != null && urlString.equals(""))) {
			return null;
		}
		if (urlString.contains("?")) {
			urlString = urlString.substring(0, urlString.indexOf("?"));
		}
		urlString = URLDecoder.decode(urlString);

		String fileName = urlString.substring(urlString.lastIndexOf("/") + 1);
		File dirPathF = new File(dirPath);
		if (!dirPathF.exists()) {
			dirPathF.mkdirs();
		}

		File file = new File(dirPath + fileName);
		// A zero-length file is treated as missing and is downloaded again.
		if (file.exists() && file.length() != 0) {
			return BitmapFactory.decodeFile(dirPath + fileName);
		} else {
			URL url = null;
			URLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			Bitmap bitmap = null;
			try {
				url = new URL(urlString);
				conn = url.openConnection();
				conn.connect();
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				// Without mounted storage, the freshly decoded bitmap is returned uncached.
				if (!isSdCardMounted()) {
					return bitmap;
				}
				fos = new FileOutputStream(file);
				// Chooses the format from the lowercased URL, so ".PNG" also selects PNG. Every
				// other extension is re-encoded as JPEG at quality 100.
				if (bitmap.compress((urlString.toLowerCase().endsWith(".png")) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
						100, fos)) {
					fos.flush();
				}
			} catch (final Exception e) {
				if (file != null) {
					file.delete();
				}
				e.printStackTrace();
				return bitmap;
			} finally {
				try {
					if (is != null)
						is.close();
					if (fos != null)
						fos.close();
				} catch (final IOException e1) {
					e1.printStackTrace();
				}
			}
			return bitmap;
		}
	}
}
