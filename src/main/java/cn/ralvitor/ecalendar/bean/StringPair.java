/*
 * A mutable pair of two strings, both starting empty.
 */
package cn.ralvitor.ecalendar.bean;

public class StringPair {
	public String first = "";
	public String second = "";
}
