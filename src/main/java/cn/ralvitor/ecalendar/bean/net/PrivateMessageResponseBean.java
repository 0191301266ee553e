/*
 * Carries the reply to a sent private message. data is created eagerly, with empty strings for
 * message and localMsgId.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class PrivateMessageResponseBean extends NetResponse{
    public Data data = new Data();
    public static class Data{
        public int result;
        public String message="";
        public String localMsgId="";
        public long messageId;
    }
}
