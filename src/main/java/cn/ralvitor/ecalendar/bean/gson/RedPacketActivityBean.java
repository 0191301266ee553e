/*
 * Describes a red packet activity: int flags, coin amount, counts, expiry and the packets the user
 * can claim. The two boolean getters turn the int flags into booleans, and each RewardRedPacket
 * maps its status code to a label and an image.
 */
package cn.ralvitor.ecalendar.bean.gson;

import android.support.annotation.DrawableRes;

import cn.lannenia.story.R;

import java.util.List;

/**
 * 红包活动
 */
public class RedPacketActivityBean {

    /**
     * True only when is_active is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isActive() {
        return is_active == 1;
    }

    /**
     * Based on is_open; true only when it equals 1.
     */
    public boolean isJoinActivity() {
        return is_open == 1;
    }

    public int is_active;

    public int is_open;

    //红包opick币 金额
    public int coin;
    //可领红包数量
    public int can_receive_num;
    //红包过期时间
    public long expire_time;
    //可领取红包列表
    public List<RewardRedPacket> coin_red_reward_list;
    //已领数量
    public int received_num;

    public static class RewardRedPacket {

        //金币数量
        public int coin;
        //扫码成功id 查询状态使用
        public String qr_id;
        //-1: 待解锁，0：已领取，1：可领取
        public int status;

        public String getStatus() {
            String status_str = "";
            // Codes outside -1, 0 and 1 match no case and return the empty string.
            switch (status) {
                case -1:
                    status_str = "待解锁";
                    break;
                case 0:
                    status_str = "已领取";
                    break;
                case 1:
                    status_str = "可领取";
                    break;

            }
            return status_str;
        }

        @DrawableRes
        public int getStatusImageRes() {
            // Only -1 gets the first drawable; 0, 1 and any unknown code share the second.
            switch (status) {
                case -1:
                    return R.drawable.icon_jinbi_red_packet;
                default:
                    return R.drawable.icon_red_packet_has_open;
            }
        }

    }
}
