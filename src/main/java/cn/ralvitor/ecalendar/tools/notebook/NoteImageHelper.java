/*
 * Maps an image reference to a file that may already be on disk and uses that file to size images
 * for display. resolveImage turns a remote url into a name in the temporary directory, hashing
 * width-specific forms for two static-media url patterns. It turns a local path into a file name
 * in a given or default icon directory, then reports which path to use. getImageHeight strips size
 * suffixes, resolves the image against the icon directory and scales its stored height to the
 * screen width.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NoteImageHelper {
    private static NoteImageHelper instance;

    public static NoteImageHelper getInstance() {
        if (instance == null) {
            instance = new NoteImageHelper();
        }
        return instance;
    }

    /**
     * Returns three strings: the path to use, the url with any size suffix, and the candidate file
     * name. The suffix is ".w<level>.jpg" for the first pattern and "!w<level>.jpg" for the
     * second, with level from CommonUtils.levelForValue(width). Other http urls use the url itself
     * as the name. The path is the existing file's absolute path, else the url when it does not
     * start with "http:", so an https url without a cached file comes back as its own path;
     * otherwise it is empty.
     */
    public String[] resolveImage(String url, String default_dir, int width) {
        String path = "";
        String suffix = "";
        File file = null;
        try {
            if (url.startsWith("http")) {
                String hash;
                // Resized server images are cached under a hash of the sized url
                if (url.startsWith("http://static.media.example")) {
                    suffix = ".w" + CommonUtils.levelForValue(width) + ".jpg";
                    hash = CommonUtils.hashBytesHex((url + suffix).getBytes());
                } else if (url.contains(".static.media.example")) {
                    suffix = "!w" + CommonUtils.levelForValue(width) + ".jpg";
                    hash = CommonUtils.hashBytesHex((url + suffix).getBytes());
                } else {
                    hash = url;
                }
                file = new File(AppConstants.TEMP_DIR + hash);
            } else {
                String localPath;
                if (url.contains("?")) {
                    // The query is dropped and percent-escapes are decoded before the last path
                    // segment is taken; "/a/b%20c.jpg?x=1" gives the name "b c.jpg". If decoding
                    // throws IllegalArgumentException, the undecoded path is kept.
                    localPath = url.substring(0, url.indexOf("?"));
                } else {
                    localPath = url;
                }
                try {
                    localPath = URLDecoder.decode(localPath, "utf-8");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                String name = localPath.substring(localPath.lastIndexOf("/") + 1);
                String dir = (TextUtils.isEmpty(default_dir) ? AppConstants.ICON_DIR : default_dir) + name;
                file = new File(dir);
            }
            if (file.exists()) {
                path = file.getAbsolutePath();
            } else if (!url.startsWith("http:")) {
                path = url;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new String[]{path, url + suffix, file.getName()};
    }

    /**
     * Returns the height of an image shown at full screen width: a 1080-pixel screen and a 540x300
     * file give a scale of 2.0 and a height of 600. inJustDecodeBounds fills in only the
     * dimensions without loading pixels. When no path is resolved, the loading placeholder's
     * intrinsic height is used instead.
     */
    public static int getImageHeight(Context context, String content) {
        int mWidth = context.getResources().getDisplayMetrics().widthPixels;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Drawable loadingPic = context.getResources().getDrawable(R.drawable.note_pic_loading);
        String[] commonUrl = getInstance().resolveImage(content.replace("file://", "").replaceAll("\\.w.*?\\.jpg", "").replaceAll("!w.*?\\.jpg", ""), AppConstants.ICON_DIR, mWidth);
        if (commonUrl[0].equals("")) {
            return loadingPic.getIntrinsicHeight();
        }
        BitmapFactory.decodeFile(commonUrl[0], opts);
        int outWidth = opts.outWidth;
        int outHeight = opts.outHeight;
        float outScale = (float) mWidth / outWidth;
        return (int) (((float) outHeight) * outScale);
    }
}
