/*
 * Event carrying a key string and a value string, both set by the constructor.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class KeyValueEvent {

    public String key;
    public String value;

    public KeyValueEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
