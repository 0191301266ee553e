/*
 * Downloads images with URLConnection, decodes them with BitmapFactory and saves them as PNG or
 * JPEG files under cacheDir, so later requests can read from disk instead of the network. The
 * lookup methods name the cache file after the URL's last path segment, taken after the query is
 * cut off and the URL is decoded. cacheImage instead names the file by hashing the URL, and
 * downloadImageTo writes to a path the caller gives. Async work runs on the instance executor, or
 * on ApplicationManager's cached pool for loadBitmap. Results come back through a Handler made on
 * the calling thread, so listeners run on that thread's Looper.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageCache {
    /**
     * File paths are built by plain string concatenation, so this must end with a path separator:
     * "/sdcard/x/" + "a.jpg" lands inside the folder, "/sdcard/x" + "a.jpg" does not.
     */
    public String cacheDir = "";
    /**
     * When true, loadBitmap and loadBitmapAsync map every URL to the single file "themeicon.jpg",
     * so each download overwrites the last.
     */
    private boolean themeIcon = false;
    private PathListener pathListener;
    private BlockingQueue<Runnable> taskQueue;
    /**
     * Core size 2, max 3, but because the LinkedBlockingQueue is unbounded the pool only grows
     * past the core size when the queue is full, which does not happen. So at most 2 downloads run
     * at once and the rest wait in taskQueue.
     */
    public ThreadPoolExecutor executor;

    public AsyncImageCache(Context context) {
        cacheDir = AppConstants.TEMP_DIR;
        taskQueue = new LinkedBlockingQueue<Runnable>();
        if (executor == null) {
            executor = new ThreadPoolExecutor(2, 3, 60, TimeUnit.SECONDS, taskQueue);
        }
    }

    /**
     * Takes the cache folder from the caller instead of the fixed AppConstants.TEMP_DIR; the same
     * trailing-separator rule applies.
     */
    public AsyncImageCache(String path) {
        cacheDir = path;
        taskQueue = new LinkedBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(2, 3, 60, TimeUnit.SECONDS, taskQueue);
    }


    /**
     * When this is false, downloads are still decoded and delivered but not written, so the next
     * request downloads again.
     */
    public boolean isSdCardAvailable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * On a cache hit this returns the decoded bitmap and never calls the listener. On a miss it
     * returns null at once, and the listener later receives the downloaded bitmap, or null on
     * failure.
     */
    public Bitmap loadBitmap(final String url, final BitmapListener listener) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        String urlS = url;
        // A null or empty url returns null without calling the listener.
        if (urlS == null || urlS != null && urlS.equals("")) {
            return null;
        }
        urlS = URLDecoder.decode(urlS.contains("?") ? urlS.substring(0, urlS.indexOf("?")) : urlS);
        String fileName = "";
        if (this.themeIcon) {
            fileName = "themeicon.jpg";
        } else {
            fileName = urlS.substring(urlS.lastIndexOf("/") + 1);
        }
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(cacheDir + fileName);
        // Reports cacheDir + fileName on every call, before it is known whether the file exists or
        // the download will succeed.
        if (this.pathListener != null) {
            this.pathListener.onPathReady(cacheDir + fileName);
        }
        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(fis);
                if (fis != null) {
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The no-argument Handler binds to the calling thread's Looper, so this branch must be
            // reached from a Looper thread such as the main thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (listener != null) {
                        listener.onBitmapLoaded((Bitmap) msg.obj, url);
                    }
                }
            };
            // Runs on the application-wide pool rather than this instance's executor, so shutdown
            // does not stop these downloads.
            ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    Bitmap bmp = null;
                    FileOutputStream fos = null;
                    try {
                        // Fetches the full original url, query included, even though the cache
                        // name ignores the query.
                        URLConnection conn = new URL(url).openConnection();
                        conn.connect();
                        is = conn.getInputStream();
                        bmp = BitmapFactory.decodeStream(is);
                        if (isSdCardAvailable()) {
                            if (null != bmp) {
                                fos = new FileOutputStream(f);
                                // The format is chosen from the raw url, so "a.png?v=2" ends in
                                // "2" and is saved as JPEG under the name "a.png".
                                if (bmp.compress(url.toLowerCase().endsWith(".png") ? CompressFormat.PNG : CompressFormat.JPEG, 100, fos)) {
                                    fos.flush();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Sent even when bmp is null, so the listener gets exactly one callback once
                    // the task runs.
                    Message msg = handler.obtainMessage(0, bmp);
                    handler.sendMessage(msg);
                }
            });
        }
        return bitmap;
    }

    /**
     * Blocks the calling thread on the network. fileName only picks PNG or JPEG; the stored name
     * comes from the URL. It returns the absolute path even when storage was not mounted and
     * nothing was written, and null when download, decode or compress throws, including running
     * out of memory.
     */
    public String cacheImage(String url, String fileName) {
        File f;
        InputStream is = null;
        Bitmap bmp = null;
        FileOutputStream fos = null;
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Hashing the URL bytes avoids the name clashes and illegal characters that last-segment
        // names can produce.
        f = new File(cacheDir + CommonUtils.hashBytesHex(url.getBytes()));
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            is = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
            if (isSdCardAvailable()) {
                fos = new FileOutputStream(f);
                if (bmp.compress(fileName.toLowerCase().endsWith(".png") ? CompressFormat.PNG : CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The caller gets only the path, so the decoded bitmap is recycled here to free its
            // pixel memory at once.
            if (bmp != null) {
                bmp.recycle();
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * On a cache hit the listener is called synchronously, before this returns, and without a null
     * check, so a non-null listener is required then. On a miss it is called later through the
     * handler.
     */
    public void loadBitmapAsync(final String url, final BitmapListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        FileInputStream fis = null;
        String urlS = url;
        urlS = URLDecoder.decode(urlS.contains("?") ? urlS.substring(0, urlS.indexOf("?")) : urlS);
        String fileName = "";
        if (this.themeIcon) {
            fileName = "themeicon.jpg";
        } else {
            fileName = urlS.substring(urlS.lastIndexOf("/") + 1);
        }
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(cacheDir + fileName);
        if (this.pathListener != null) {
            this.pathListener.onPathReady(cacheDir + fileName);
        }
        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                Bitmap bmp = BitmapFactory.decodeStream(fis);
                // Called before the stream is closed; if the callback throws, fis stays open.
                listener.onBitmapLoaded(bmp, url);
                if (fis != null) {
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            final Handler handler = new Handler() {

                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            if (listener != null) {
                                listener.onBitmapLoaded((Bitmap) msg.obj, url);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            try {
                // After shutdown, executor is null and this throws NullPointerException. Like a
                // rejection, it is only printed and the listener is never called.
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        InputStream is = null;
                        Bitmap bmp = null;
                        FileOutputStream fos = null;
                        try {
                            URLConnection conn = new URL(url).openConnection();
                            conn.connect();
                            is = conn.getInputStream();
                            bmp = BitmapFactory.decodeStream(is);
                            if (isSdCardAvailable()) {
                                if (null != bmp) {
                                    fos = new FileOutputStream(f);
                                    if (bmp.compress(url.toLowerCase().endsWith(".png") ? CompressFormat.PNG : CompressFormat.JPEG, 100, fos)) {
                                        fos.flush();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Message msg = handler.obtainMessage(0, bmp);
                        handler.sendMessage(msg);
                    }
                });
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the bitmap loaders, this ignores themeIcon and pathListener. It reports an absolute
     * path: at once on a cache hit, or through the handler after a download.
     */
    public void loadImagePathAsync(final String url, final FilePathListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String urlS = url;
        urlS = URLDecoder.decode(urlS.contains("?") ? urlS.substring(0, urlS.indexOf("?")) : urlS);
        String fileName = urlS.substring(urlS.lastIndexOf("/") + 1);
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File f = new File(cacheDir + fileName);
        if (f.exists()) {
            //已存在
            listener.onFilePathReady(f.getAbsolutePath());
        } else {
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            if (listener != null) {
                                listener.onFilePathReady((String) msg.obj);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        InputStream is = null;
                        FileOutputStream fos = null;
                        String path = null;
                        try {
                            URLConnection conn = new URL(url).openConnection();
                            conn.connect();
                            is = conn.getInputStream();
                            Bitmap bmp = BitmapFactory.decodeStream(is);
                            if (isSdCardAvailable()) {
                                if (null != bmp) {
                                    fos = new FileOutputStream(f);
                                    if (bmp.compress(url.toLowerCase().endsWith(".png") ? CompressFormat.PNG : CompressFormat.JPEG, 100, fos)) {
                                        fos.flush();
                                        // path is set only after compress succeeds, so the
                                        // listener receives null if download, decode, the storage
                                        // check or compress fails.
                                        path = f.getAbsolutePath();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Message msg = handler.obtainMessage(0, path);
                        handler.sendMessage(msg);
                    }
                });
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queued downloads still finish, but the field is set to null, so later loadBitmapAsync and
     * loadImagePathAsync calls can no longer queue work. A second call does nothing.
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * bmp may be null on failure; url is the caller's original, undecoded string.
     */
    public static interface BitmapListener {
        public void onBitmapLoaded(Bitmap bmp, String url);
    }

    public void setPathListener(PathListener pathListener) {
        this.pathListener = pathListener;
    }

    /**
     * Receives cacheDir + fileName as built by string concatenation, not an absolute path, and
     * before the file is known to exist.
     */
    public static interface PathListener {
        public void onPathReady(String path);
    }

    /**
     * The path may be null when the download or save failed.
     */
    public static interface FilePathListener {
        public void onFilePathReady(String path);
    }

    /**
     * Blocks on the network and does not create parent folders, so a missing folder makes
     * FileOutputStream throw and the result false. It returns true even when storage is not
     * mounted and nothing was written. A null bitmap makes compress throw, which also yields
     * false.
     */
    public boolean downloadImageTo(String url, String filePath) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        File file = new File(filePath);
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            is = conn.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(is);
            if (ImageFileUtils.isSdCardMounted()) {
                fos = new FileOutputStream(file);
                if (bmp.compress(filePath.toLowerCase().endsWith(".png") ? CompressFormat.PNG : CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A return in finally overrides the normal result, so a failed close yields false
                // even after a successful write.
                return false;
            }
        }
        return true;
    }
}
