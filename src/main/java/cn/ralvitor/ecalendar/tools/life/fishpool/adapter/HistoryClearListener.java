/*
 * Single-method callback for signalling that a history has been cleared.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

public interface HistoryClearListener {
    void onHistoryCleared();
}
