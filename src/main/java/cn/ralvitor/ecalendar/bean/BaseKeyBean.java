/*
 * Abstract base whose getKey yields "-1" unless a subclass overrides it.
 */
package cn.ralvitor.ecalendar.bean;

public abstract class BaseKeyBean {
    public String getKey() {
        return "-1";
    }
}
