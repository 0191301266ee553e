/*
 * Pairs a string key with any value. The constructor always overwrites both empty-string defaults,
 * so null can be stored.
 */
package cn.ralvitor.ecalendar.tools.coin.model;

public class KeyValue {
    public String key = "";
    public Object value = "";

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
