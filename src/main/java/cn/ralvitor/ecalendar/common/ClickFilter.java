/*
 * Global click throttle: isFastClick returns true within 800 ms of the last accepted click, and
 * only accepted clicks move the shared timestamp.
 */
package cn.ralvitor.ecalendar.common;

public class ClickFilter {
    private static long    lastClickTime;

    /**
     * 判断是否是快速点击
     */
    public static boolean isFastClick() {
        long currentClickTime = System.currentTimeMillis();
        long diffTime = currentClickTime - lastClickTime;
        if (0 < diffTime && diffTime < 800) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }
}
