// Stand-in for the QR scanner view library (com.zxing.scanner, a camera device view that no
// registry serves): what the scanner view reports to its host.
package com.zxing.scanner;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    /** A code was decoded from the camera picture. */
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);

    /** Where the scan frame lies in the view. */
    void onScanFrameReady(Rect frame);

    /** The camera could not be opened. */
    void onCameraError();
}
