/*
 * Holds a single time-conversion constant, the number of seconds in one minute.
 */
package cn.ralvitor.ecalendar.chatroom.helper;

public class TimeConstants {
    public static final int SECONDS_PER_MINUTE = 60;
}
