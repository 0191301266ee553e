/*
 * Plain holder for one string key and value, both null until assigned.
 */
package cn.ralvitor.ecalendar.bean;

public class KeyValuePair {
    public String key;
    public String value;
}
