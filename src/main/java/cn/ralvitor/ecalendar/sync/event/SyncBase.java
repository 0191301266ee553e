/*
 * Declares an empty class with no fields or methods of its own.
 */
package cn.ralvitor.ecalendar.sync.event;

public class SyncBase{


}
