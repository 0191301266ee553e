package cn.ralvitor.ecalendar.market;

/**
 * The tab of the video feed that opens first; DEFAULT keeps the feed's own first tab.
 */
public enum VideoLabel {
    DEFAULT(0);

    public final int value;

    VideoLabel(int value) {
        this.value = value;
    }
}
