package cn.ralvitor.ecalendar.market;

/**
 * The tab of the news feed that opens first; DEFAULT keeps the feed's own first tab.
 */
public enum NewsLabel {
    DEFAULT(0);

    public final int value;

    NewsLabel(int value) {
        this.value = value;
    }
}
