/*
 * Network response whose data carries the same sign-in schedule type that the task manager bean
 * parses.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

/**
 * 每日签到弹窗
 */

public class CheckInTodayResultBean extends NetResponse {

    public GoldTaskManagerResultBean.SignInSchedule data;//新版签到

}
