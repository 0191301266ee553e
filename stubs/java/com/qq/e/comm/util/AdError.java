// Stand-in for GDT (Tencent ad SDK) com.qq.e.comm.util.AdError: the error that the ad stand-ins report.
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** What every ad stand-in answers: no ad service here. */
    public static AdError noAd() {
        return new AdError(5004, "no ad: ad service stand-in");
    }
}
