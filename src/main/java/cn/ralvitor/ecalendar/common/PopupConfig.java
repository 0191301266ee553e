/*
 * Popup constants: a 30-minute interval in milliseconds (1,800,000), passive/active keys, source
 * tags and two type codes.
 */
package cn.ralvitor.ecalendar.common;

public interface PopupConfig {
    int INTERVAL_MILLIS = 30 * 60 * 1000;
    String POP_PASSIVE = "pop_passive";
    String POP_ACTIVE = "pop_active";
    
    String MAIN_SOURCE = "main";
    String ASSIST_SOURCE = "assist";
    
    String TYPE_ONE="1";
    String TYPE_TWO="2";
}
