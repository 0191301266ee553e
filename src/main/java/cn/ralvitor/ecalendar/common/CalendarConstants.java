/*
 * Shared int constants: NONE to THIRD are 0 to 3; LIMIT is 14.
 */
package cn.ralvitor.ecalendar.common;

public interface CalendarConstants {
    int NONE = 0;
    int FIRST = 1;
    int SECOND = 2;
    int THIRD = 3;

    int LIMIT = 14;
}
