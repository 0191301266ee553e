/*
 * Holds shared string keys for background notification and credit-task settings.
 */
package cn.ralvitor.ecalendar.common;

public class CommonKeys {
	//**********************************通知相关******************************************
	public static String noticeInBackgroundKey = "notice_in_background";

	//**********************************积分相关******************************************
	public static String creditTaskRelativeKey = "credit_task_relative";
	
}
