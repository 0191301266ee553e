/*
 * Response for triggering a red packet. data holds send_success as an int and a nested RedPacket
 * with amounts, counts, ids, status and sender and group fields, plus a nested PopDescBean for
 * popup text. Readers chain data.red_packet.pop_desc and need a null check at each level.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class SendTriggerRedPacketBean extends NetResponse {
    public RedPacketInfo data;

    public static class RedPacketInfo{
        public int send_success;
        public RedPacket red_packet;

        public static class RedPacket{
            public int golds;
            public String status;
            public boolean show_pop;
            public String user_name;
            public String uid;
            /**
             * sent_uid, group_id and red_packet_id are ints, so they cannot hold ids above
             * 2147483647, unlike the long ids in ReceiveAndSendTeamRedPWrapper.
             */
            public int sent_uid;
            public String im_group_id;
            public int surplus_count;
            public PopDescBean pop_desc;
            public int red_packet_count;
            public boolean send;
            public int group_id;
            public int red_packet_id;
            public String avatar;

            public static class PopDescBean{
                public String title;
                public String desc;
                public String button_title;
                public String link;
            }
        }

    }
}
