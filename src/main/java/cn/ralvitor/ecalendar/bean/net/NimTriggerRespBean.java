/*
 * Network response whose preallocated data carries a trigger type, two time intervals as longs, a
 * rise-or-fall flag and a click count.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class NimTriggerRespBean extends NetResponse {

    public TriggerData data = new TriggerData();

    public static class TriggerData {

        public int type;//触发类型
        public long head_line_time;//头条发布时间间隔
        public long myself_time;//自己帖子发布时间间隔
        public boolean up_down;//涨跌  true为涨，反之为跌
        public int click_num;//共击次数

    }
}
