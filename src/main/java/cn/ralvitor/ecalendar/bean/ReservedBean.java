/*
 * An empty class with no fields or methods.
 */
package cn.ralvitor.ecalendar.bean;

public class ReservedBean {
}
