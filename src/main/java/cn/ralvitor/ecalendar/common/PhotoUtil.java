/*
 * Decodes image files into downsampled bitmaps and writes cached copies to disk. Each decode first
 * runs a bounds-only pass (inJustDecodeBounds) to read outWidth and outHeight, derives
 * inSampleSize from them, and then decodes with the same Options object. saveScaledImage keeps its
 * result in the bitmap field. cacheNotebookPicture and getThumbnailPath write into
 * AppConstants.ICON_DIR under names built from the url, and reuse an existing non-empty file. Most
 * failures, including OutOfMemoryError, are caught and end as false, null or a deleted partial
 * file.
 */
package cn.ralvitor.ecalendar.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import cn.ralvitor.ecalendar.manager.CommonUtils;

public class PhotoUtil {
    private static final String TAG = "Photo Util";

    /**
     * The maximum permissible pixel count
     */
    private static final int MAX_PIXEL_COUNT = 2764800;
    /**
     * Set by saveScaledImage; after a successful save it has been recycled, and after a failed
     * decode it is null, so getBitmap may return either.
     */
    private Bitmap bitmap;

    public PhotoUtil() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    public boolean saveScaledImage(String dstPath, String oriPath, float reqWidth, float reqHeight) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // returns null, so the field is null at this point.
            opts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(oriPath, opts);

            opts.inJustDecodeBounds = false;
            // Calculate ratios of height and width to requested height and
            // width
            int widthRatio = Math.round(opts.outWidth / reqWidth);
            // Ratios are rounded, not truncated. For example, 3000x4000 requested as 1080x1920
            // gives widthRatio round(2.78) = 3 and heightRatio round(2.08) = 2.
            int heightRatio = Math.round(opts.outHeight / reqHeight);

            // Choose the larger ratio as inSampleSize value, so the decoded
            // image fits within the requested height and width.
            int sampleSize = (heightRatio < widthRatio) ? widthRatio : heightRatio;
            // The larger ratio wins (3 in the example above). A source smaller than the request
            // yields 0, which becomes 1 for a full-size decode. The decoder rounds inSampleSize
            // down to a power of two, so 3 acts as 2.
            sampleSize = (sampleSize <= 0) ? 1 : sampleSize;
            opts.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(oriPath, opts);

            if (bitmap == null) {
                return false;
            }

            File file = new File(dstPath);
            File parentFile = file.getParentFile();
            // A dstPath with no parent directory makes parentFile null; the NullPointerException
            // goes to the outer catch and the method returns false.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            FileOutputStream oStream = null;
            try {
                oStream = new FileOutputStream(file);
                if (bitmap.compress(CompressFormat.JPEG, 75, oStream)) {
                    oStream.flush();
                    oStream.close();
                }

                // Recycling frees the pixel memory right after writing; the field still refers to
                // the recycled object.
                if (!bitmap.isRecycled())
                    bitmap.recycle();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns null for an empty path, an undecodable file or an out-of-memory failure; every
     * exception is swallowed.
     */
    public Bitmap decodeFileScaled(String path, float reqWidth, float reqHeight) {
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

            try {
                opts.inJustDecodeBounds = false;

                // scale
                int widthRatio = (int) (opts.outWidth / reqWidth);
                // The casts truncate, unlike saveScaledImage's rounding, e.g. 3000/1080 = 2.78
                // gives 2, so the result may be larger than requested.
                int heightRatio = (int) (opts.outHeight / reqHeight);

                // Choose the larger ratio as inSampleSize value, so the
                // decoded image fits within the requested height and width.
                int sampleSize = (heightRatio < widthRatio) ? widthRatio : heightRatio;
                sampleSize = (sampleSize <= 0) ? 1 : sampleSize;
                opts.inSampleSize = sampleSize;

                Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                if (bitmap == null) {
                    return null;
                }

                return bitmap;

            } catch (OutOfMemoryError e) {
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The second argument is used as a target width in pixels: 4000 wide with 1000 gives sample
     * size 4, and a value of 0 or less decodes at full size.
     */
    public Bitmap decodeFileByRatio(String path, float downRatio) {
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha. Setting it before the
            // bounds pass carries it into the real decode, since the same Options object is
            // reused.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(path, opts);

            try {
                opts.inJustDecodeBounds = false;

                // scale
                int sampleSize = (downRatio > 0) ? (int) (opts.outWidth / downRatio) : 1;
                // A source narrower than the target gives 0 here, which is raised to 1.
                sampleSize = (sampleSize <= 0) ? 1 : sampleSize;
                opts.inSampleSize = sampleSize;

                Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                if (bitmap == null) {
                    return null;
                }

                return bitmap;

            } catch (OutOfMemoryError e) {
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The url is read as a local file path. degree rotates the decoded image. idChanged adds a
     * timestamp to the cache name, so an existing cached copy is never reused and a new file is
     * written.
     */
    public String cacheNotebookPicture(String url, int degree, boolean idChanged) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        int MAX_WIDTH = 800;
        int MAX_HEIGHT = 1280;

        String idChangedStr = "";
        if (idChanged) {
            // The suffix looks like "_123456789" and makes the name differ on each call.
            idChangedStr = "_" + System.currentTimeMillis();
        }

        String name;
        try {
            // The extension is matched case-insensitively; any extension other than .png or .gif
            // is stored as .jpg.
            if (url.toLowerCase().endsWith(".png")) {
                name = CommonUtils.hashBytesHex(url.getBytes()) + idChangedStr + ".png";
            } else if (url.toLowerCase().endsWith(".gif")) {
                name = CommonUtils.hashBytesHex(url.getBytes()) + idChangedStr + ".gif";
            } else {
                name = CommonUtils.hashBytesHex(url.getBytes()) + idChangedStr + ".jpg";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback name when hashing throws: drop the query, URL-decode, and keep the last
            // path segment, e.g. "/a/b%20c.jpg?x=1" gives "b c.jpg". The idChanged suffix is not
            // added on this path.
            String temp = url;
            if (temp.contains("?")) {
                temp = temp.substring(0, temp.indexOf("?"));
            }
            temp = URLDecoder.decode(temp);
            name = temp.substring(temp.lastIndexOf("/") + 1);
        }

        File file = new File(AppConstants.ICON_DIR + name);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        CommonUtils.log("e", "jdoe", "MidData.notebookPicturePath + name:" + AppConstants.ICON_DIR + name);

        // A non-empty cached file is returned as is unless idChanged; an empty one falls through
        // and is overwritten below.
        if (file.exists()) {
            if (!idChanged && file.length() > 0) {
                return AppConstants.ICON_DIR + name;
            }
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        // GIF bytes are copied unchanged rather than decoded and re-encoded, so the original
        // encoding and its frames are kept.
        if (url.toLowerCase().endsWith(".gif")) {
            try {
                File dstFile = new File(url);
                if (dstFile.exists()) {

                    try (InputStream inStream = new FileInputStream(url);
                         FileOutputStream outStream = new FileOutputStream(AppConstants.ICON_DIR + name)) {
                        byte[] buffer = new byte[1444];
                        int length;
                        int length2 = 0;
                        while ((length = inStream.read(buffer)) != -1) {
                            length2 += length;
                            System.out.println(length2);
                            outStream.write(buffer, 0, length);
                        }
                    }
                }
                // The cache path is returned even when the source does not exist, in which case
                // the cached file keeps whatever it already held.
                return AppConstants.ICON_DIR + name;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(url, opts);

            try {
                opts.inJustDecodeBounds = false;
                int w = opts.outWidth;
                int h = opts.outHeight;
                float len = MAX_WIDTH;
                // large landscape images are limited by the longer side
                len = h < w && h > 800 && w > 1280 ? MAX_HEIGHT : len;
                int ratio = 1;
                // The width cap is 800 unless the image is landscape with h > 800 and w > 1280,
                // when it becomes 1280. Examples: 2560x1440 gives ratio 2 (1280x720); 1000x700
                // gives (int)1.25 = 1; portrait 1080x2700 exceeds 1280 in height, giving (int)2.11
                // = 2.
                if (w >= h && w > len) {
                    ratio = (int) (opts.outWidth / len);
                } else if (w < h && h > MAX_HEIGHT) {
                    ratio = (int) (opts.outHeight / (float) MAX_HEIGHT);
                }
                ratio = (ratio > 0) ? ratio : 1;
                opts.inSampleSize = ratio;

                // An undecodable source gives null here. The resulting NullPointerException skips
                // the inner catches, reaches the outer catch, deletes the file and returns null.
                Bitmap bitmap = BitmapFactory.decodeFile(url, opts);

                if (degree != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(degree);
                    Bitmap temp = bitmap;
                    // createBitmap can hand back the same object, hence the identity check before
                    // recycling the pre-rotation bitmap.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (temp != bitmap) {
                        temp.recycle();
                    }
                }

                FileOutputStream oStream = null;
                try {
                    oStream = new FileOutputStream(file);
                    // PNG sources are written as PNG, where the quality value is ignored because
                    // PNG is lossless; all other sources are written as JPEG at quality 90.
                    if (url.toLowerCase().endsWith(".png")) {
                        if (bitmap.compress(CompressFormat.PNG, 90, oStream)) {
                            oStream.flush();
                            oStream.close();
                        }
                    } else {
                        if (bitmap.compress(CompressFormat.JPEG, 90, oStream)) {
                            oStream.flush();
                            oStream.close();
                        }
                    }
                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    // If the file cannot be opened for writing, null is returned and the file is
                    // left in place; an IOException while writing deletes it instead.
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (file.exists()) {
                        file.delete();
                    }
                    return null;
                }

                return AppConstants.ICON_DIR + name;
            } catch (OutOfMemoryError e) {
                // On out-of-memory the partial file is deleted and control falls through to return
                // null.
                e.printStackTrace();

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
        }
        return null;
    }


    /**
     * filePath is the image that is decoded, while url only supplies the cache name. ratio acts
     * both as the target width and in the name suffix, e.g. ".../pic.jpg?v=2" gives "pic.jpg!w"
     * plus convertWidth(ratio) plus ".jpg".
     */
    public String getThumbnailPath(String filePath, String url, int ratio) {
        if (url == null || url.length() == 0) {
            return null;
        }

        String temp = url;
        if (temp.contains("?")) {
            temp = temp.substring(0, temp.indexOf("?"));
        }
        temp = URLDecoder.decode(temp);
        String name = temp.substring(temp.lastIndexOf("/") + 1);
        name += "!w" + CommonUtils.convertWidth(ratio) + ".jpg";

        File file = new File(AppConstants.ICON_DIR + name);
        // A non-empty thumbnail is reused without checking that it still matches filePath.
        if (file.exists() && file.length() > 0) {
            return AppConstants.ICON_DIR + name;
        }

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(filePath, opts);

            try {
                opts.inJustDecodeBounds = false;
                // Example: 3000 wide with ratio 300 gives 10; the decoder rounds that down to 8.
                int sampleSize = ratio > 0 ? opts.outWidth / ratio : 1;
                sampleSize = (sampleSize <= 0) ? 1 : sampleSize;
                opts.inSampleSize = sampleSize;
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);

                FileOutputStream oStream = null;
                try {
                    oStream = new FileOutputStream(file);
                    // The format follows filePath's extension, even though the cache name always
                    // ends in .jpg.
                    if (filePath.toLowerCase().endsWith(".png")) {
                        if (bitmap.compress(CompressFormat.PNG, 90, oStream)) {
                            oStream.flush();
                            oStream.close();
                        }
                    } else {
                        if (bitmap.compress(CompressFormat.JPEG, 90, oStream)) {
                            oStream.flush();
                            oStream.close();
                        }
                    }
                    bitmap.recycle();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (file.exists()) {
                        file.delete();
                    }
                    return null;
                }

                return AppConstants.ICON_DIR + name;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();

                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
        }
        return null;
    }


    /**
     * With changeParams true, the image is scaled to cover the view and the centre is cropped to
     * exactly viewWidth x viewHeight. With false, it is scaled to fit inside the view and not
     * cropped.
     */
    public Bitmap decodeCenterCroppedBitmap(String pathName, int viewHeight, int viewWidth, boolean changeParams) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            // The bounds-only pass returns null, so the recycle below normally does not run.
            Bitmap tempBitmap = BitmapFactory.decodeFile(pathName, options);
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
            double heightRatio = ((double) options.outHeight) * 1.0d / ((double) viewHeight);
            double widthRatio = ((double) options.outWidth) * 1.0d / ((double) viewWidth);
            // Cover mode samples by the smaller ratio so the decode stays at least the view size
            // on the tighter side; fit mode uses the larger ratio. For example, a 4000x3000 image
            // and a 1000x500 view give heightRatio 6 and widthRatio 4, so cover mode samples by 4.
            if (changeParams) {
                options.inSampleSize = (int) (heightRatio > widthRatio ? widthRatio : heightRatio);
            } else {
                options.inSampleSize = (int) (heightRatio < widthRatio ? widthRatio : heightRatio);
            }
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }
            // Increases the sample size until the pixel count divided by its square is at most
            // MAX_PIXEL_COUNT: 4000 by 3000 is 12000000 pixels, so the step stops at 3.
            while ((options.outHeight * options.outWidth) / (options.inSampleSize * options.inSampleSize) > MAX_PIXEL_COUNT) {
                options.inSampleSize++;
            }
            int scaledHeight;
            int scaledWidth;
            // Continuing the example, cover mode with heightRatio > widthRatio scales to width
            // 1000 and height 1000*3000/4000 = 750, keeping the aspect ratio.
            if (changeParams) {
                if (heightRatio > widthRatio) {
                    scaledHeight = (int) (((double) viewWidth) * 1.0d * options.outHeight / options.outWidth);
                    scaledWidth = viewWidth;
                } else {
                    scaledHeight = viewHeight;
                    scaledWidth = (int) (((double) viewHeight) * 1.0d * options.outWidth / options.outHeight);
                }
            } else if (heightRatio < widthRatio) {
                scaledHeight = (int) (((double) viewWidth) * 1.0d * options.outHeight / options.outWidth);
                scaledWidth = viewWidth;
            } else {
                scaledHeight = viewHeight;
                scaledWidth = (int) (((double) viewHeight) * 1.0d * options.outWidth / options.outHeight);
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
            if (bitmap == null) {
                return null;
            }
            tempBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            if (tempBitmap != null && tempBitmap != bitmap) {
                bitmap = tempBitmap;
            }
            if (changeParams) {
                // crop the center area of the view size
                int left = (bitmap.getWidth() - viewWidth) >> 1;
                // Centre crop: left = (1000-1000)>>1 = 0 and top = (750-500)>>1 = 125, giving a
                // 1000x500 bitmap.
                tempBitmap = Bitmap.createBitmap(bitmap, left, (bitmap.getHeight() - viewHeight) >> 1, viewWidth, viewHeight);
                if (tempBitmap == null) {
                    return bitmap;
                }
                bitmap = tempBitmap;
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Compresses to JPEG at quality 100 into memory. The input is recycled only after compress has
     * read its pixels, and a null bitmap yields null.
     */
    public byte[] bitmapToJpegBytes(Bitmap bitmap, boolean needRecycle) {
        byte[] bitmapBytes = null;
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.JPEG, 100, bas);
        if (needRecycle) {
            bitmap.recycle();
        }
        bitmapBytes = bas.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied out
            // above.
            bas.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapBytes;
    }

}
