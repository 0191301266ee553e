/*
 * Callback contract with one completion method and one error method.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

public interface ActionCallback {
    void onComplete();

    void onError();
}
