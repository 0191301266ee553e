/*
 * Callback for a yes/no state change and for being done.
 */
package cn.ralvitor.ecalendar.tools.life;

public interface ActionListener {
    void onStateChanged(boolean positive);

    void onDone();
}
