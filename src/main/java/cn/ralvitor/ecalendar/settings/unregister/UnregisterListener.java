/*
 * Callbacks through which a verification view reports submitted input and its current verification
 * state.
 */
package cn.ralvitor.ecalendar.settings.unregister;

public interface UnregisterListener {
    void onCodeEntered(Object result);

    void onVerified(boolean result);
}
