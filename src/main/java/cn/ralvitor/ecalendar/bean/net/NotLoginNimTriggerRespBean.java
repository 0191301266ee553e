/*
 * Same fields as the TriggerData in NimTriggerRespBean plus start_times. The two nested classes
 * are distinct types, so values must be copied field by field to move between them.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class NotLoginNimTriggerRespBean extends NetResponse {

    public TriggerData data = new TriggerData();

    public static class TriggerData {

        public int type;//触发类型
        public long head_line_time;//头条发布时间间隔
        public long myself_time;//自己帖子发布时间间隔
        public boolean up_down;//涨跌  true为涨，反之为跌
        public int click_num;//共击次数
        public int start_times;//用户启动APP次数
    }
}
