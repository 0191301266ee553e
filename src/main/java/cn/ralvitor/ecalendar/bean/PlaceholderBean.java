/*
 * Empty class with no members, so only its type carries meaning.
 */
package cn.ralvitor.ecalendar.bean;

public class PlaceholderBean {

}
