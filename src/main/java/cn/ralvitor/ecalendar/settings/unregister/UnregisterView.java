/*
 * Common contract for verification steps: prepare the view, attach a listener, submit.
 */
package cn.ralvitor.ecalendar.settings.unregister;

public interface UnregisterView {
    void submit();

    void setListener(UnregisterListener listener);

    void prepare();
}
