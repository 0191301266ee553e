/*
 * Renders QR codes and CODE_128 barcodes from text into bitmaps with ZXing. Each set module of the
 * BitMatrix becomes an opaque black pixel and each clear one an opaque white pixel.
 * createBarcodeWithText can draw the text under the barcode: it renders a TextView into its
 * drawing cache, then stacks both images with combineBitmaps. Encoder errors are printed and
 * turned into null, and a null from either part makes the combined result null.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成一维码/二维码工具类
 * 
 */
public class BarcodeUtils {
    /**
     * 生成二维码
     */
    public static Bitmap createQrCode(String str, int width, int height) {
        try {
            // Null or empty text returns null before any encoding; the length check adds nothing
            // beyond the empty-string test.
            if (str == null || "".equals(str) || str.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            // The UTF-8 hint lets non-ASCII text encode. A margin of 0 removes the quiet zone, so
            // the code fills the whole bitmap.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.MARGIN, 0);
            // 使用BitMatrix类来生成二维码
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix bit = qrCodeWriter.encode(str, BarcodeFormat.QR_CODE, width, height, hst);

            // Pixels are stored row by row: the pixel at (x, y) goes to index y * width + x, the
            // layout setPixels expects with stride width.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bit.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成条形码
     * 
     * @param contents 输入的条形码信息
     * @param desiredWidth 生成图片宽度
     * @param desiredHeight 生成图片高度
     * @param displayCode 生成的条形码信息显示在图片中
     */
    public static Bitmap createBarcodeWithText(Context context, String contents, int desiredWidth, int desiredHeight, boolean displayCode) {
        Bitmap ruseltBitmap;
        BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;
        if (displayCode) {
            Bitmap barcodeBitmap = createBarcode(contents, barcodeFormat, desiredWidth, desiredHeight);
            // The text bitmap is 40 px wider than the barcode and is placed at (0, desiredHeight),
            // so it starts right below the barcode rows.
            Bitmap codeBitmap = createTextBitmap(contents, desiredWidth + 40, desiredHeight, context);
            ruseltBitmap = combineBitmaps(barcodeBitmap, codeBitmap, new PointF(0, desiredHeight));
        } else {
            ruseltBitmap = createBarcode(contents, barcodeFormat, desiredWidth, desiredHeight);
        }

        return ruseltBitmap;
    }

    protected static Bitmap createBarcode(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) {
        Bitmap ruseltBitmap;
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            // Contents the writer cannot encode (it throws IllegalArgumentException for them) give
            // null.
            result = writer.encode(contents, format, desiredWidth, desiredHeight, null);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        // Uses the matrix's own size rather than the desired size, because the writer may return a
        // matrix of a different size.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }

        ruseltBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        ruseltBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return ruseltBitmap;
    }

    protected static Bitmap createTextBitmap(String codeContent, int desiredWidth, int desiredHeight, Context context) {
        TextView textview = new TextView(context);
        textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textview.setText(codeContent);
        textview.setHeight(desiredHeight);
        textview.setGravity(Gravity.CENTER_HORIZONTAL);
        textview.setWidth(desiredWidth);
        textview.setDrawingCacheEnabled(true);
        textview.setTextColor(Color.BLACK);
        // Measuring with UNSPECIFIED lets the TextView size itself from setWidth, setHeight and
        // its text. layout must follow measure before the drawing cache can be built.
        textview.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        textview.layout(0, 0, textview.getMeasuredWidth(), textview.getMeasuredHeight());

        textview.buildDrawingCache();
        // The bitmap returned belongs to the view's drawing cache. combineBitmaps copies it onto
        // its own canvas.
        return textview.getDrawingCache();
    }

    protected static Bitmap combineBitmaps(Bitmap background, Bitmap foreground, PointF foregroundPosition) {
        if (background == null || foreground == null || foregroundPosition == null) {
            return null;
        }
        // The canvas is wide enough for the background plus 20 pixels and for the foreground, and
        // the background is drawn 20 pixels in. The foreground's position comes from the caller.
        Bitmap bmp = Bitmap.createBitmap(Math.max(background.getWidth() + 20, foreground.getWidth()), background.getHeight() + foreground.getHeight(), Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(background, 20, 0, null);
        canvas.drawBitmap(foreground, foregroundPosition.x, foregroundPosition.y, null);
        canvas.save();
        canvas.restore();
        return bmp;
    }

}
