/*
 * Holds two integer mode constants, valued 1 and 2.
 */
package cn.ralvitor.ecalendar.chatroom.mention;

public interface MentionFlags {

	public static final int MODE_ONE  = 1;
	public static final int MODE_TWO  = 2;
}
