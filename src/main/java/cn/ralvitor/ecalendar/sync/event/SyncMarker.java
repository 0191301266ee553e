/*
 * Declares another empty class with no fields or methods.
 */
package cn.ralvitor.ecalendar.sync.event;

public class SyncMarker{

	
}
