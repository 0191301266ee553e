package cn.ralvitor.ecalendar.utils.keyboard;

/**
 * Receives keyboard height updates from KeyboardHeightProvider.
 */
public interface KeyboardHeightListener {
    /**
     * 键盘高度回调
     * @param height 键盘高度
     * @param orientation 屏幕方向：竖屏 = Configuration.ORIENTATION_PORTRAIT
     *            横屏 = Configuration.ORIENTATION_LANDSCAPE
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
