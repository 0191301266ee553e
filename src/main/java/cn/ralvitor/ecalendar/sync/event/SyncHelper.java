/*
 * Declares an empty class with no members of its own.
 */
package cn.ralvitor.ecalendar.sync.event;

public class SyncHelper{

}
