// Stand-in for the QR scanner view library (com.zxing.scanner, a camera device view that no
// registry serves): a plain view with the scan frame in its middle. It opens no camera, so no
// code is decoded here; the host hears the frame once the view is laid out and resumed. Where a
// phone shows the camera's picture it draws a plain dark ground.
package com.zxing.scanner;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScannerView extends FrameLayout {
    private OnScannerCompletionListener listener;
    private ScannerOptions options = new ScannerOptions();
    private boolean resumed;
    private long resumeScanAt;
    /** The dark ground drawn in place of the camera's picture. */
    static final int CAMERA_GROUND = 0xFF2B2B2B;

    public ScannerView(Context context) {
        super(context);
        setBackgroundColor(CAMERA_GROUND);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(CAMERA_GROUND);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
    }

    public ScannerOptions getScannerOptions() {
        return options;
    }

    public void onResume() {
        resumed = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && resumed) {
                    listener.onScanFrameReady(getFrame());
                }
            }
        });
    }

    public void onPause() {
        resumed = false;
    }

    /** Scanning goes on after the given delay. */
    public void restartPreviewAfterDelay(long delayMs) {
        resumeScanAt = System.currentTimeMillis() + delayMs;
    }

    public boolean isScanning() {
        return resumed && System.currentTimeMillis() >= resumeScanAt;
    }

    /** A square of two thirds of the narrower side, centred. */
    Rect getFrame() {
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
