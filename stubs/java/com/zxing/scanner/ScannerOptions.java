// Stand-in for the QR scanner view library (com.zxing.scanner, a camera device view that no
// registry serves): the look of the scan frame and the formats to decode, kept as given.
package com.zxing.scanner;

import com.google.zxing.BarcodeFormat;

public class ScannerOptions {
    public enum LaserStyle { NONE, COLOR_LINE, RES_LINE }

    int frameCornerColor;
    float frameStrokeWidth;
    int frameCornerWidth;
    int frameStrokeColor;
    boolean frameCornerInside;
    LaserStyle laserStyle = LaserStyle.NONE;
    int laserRes;
    BarcodeFormat[] barcodeFormats = new BarcodeFormat[]{BarcodeFormat.QR_CODE};
    String tipText = "";
    int tipTextSize;
    int tipTextToFrameMargin;
    int tipTextColor;
    int maskColor;

    public BarcodeFormat[] getBarcodeFormats() {
        return barcodeFormats;
    }

    public String getTipText() {
        return tipText;
    }

    public static class Builder {
        private final ScannerOptions options = new ScannerOptions();

        public Builder setFrameCornerColor(int color) { options.frameCornerColor = color; return this; }

        public Builder setFrameStrokeWidth(float dp) { options.frameStrokeWidth = dp; return this; }

        public Builder setFrameCornerWidth(int dp) { options.frameCornerWidth = dp; return this; }

        public Builder setFrameStrokeColor(int color) { options.frameStrokeColor = color; return this; }

        public Builder setFrameCornerInside(boolean inside) { options.frameCornerInside = inside; return this; }

        public Builder setLaserStyle(LaserStyle style, int res) { options.laserStyle = style; options.laserRes = res; return this; }

        public Builder setBarcodeFormats(BarcodeFormat[] formats) { options.barcodeFormats = formats; return this; }

        public Builder setTipText(String text) { options.tipText = text; return this; }

        public Builder setTipTextSize(int sp) { options.tipTextSize = sp; return this; }

        public Builder setTipTextToFrameMargin(int dp) { options.tipTextToFrameMargin = dp; return this; }

        public Builder setTipTextColor(int color) { options.tipTextColor = color; return this; }

        public Builder setMaskColor(int color) { options.maskColor = color; return this; }

        public ScannerOptions build() { return options; }
    }
}
