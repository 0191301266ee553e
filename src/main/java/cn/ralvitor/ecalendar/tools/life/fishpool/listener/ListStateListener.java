/*
 * Callbacks for a list's load-more, retry and empty events.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.listener;

public interface ListStateListener {
    void onLoadMore();

    void onRetry();

    void onEmpty();
}
