/*
 * Serializable network response for contact invitations, splitting contacts into registered and
 * unregistered lists next to the invite link and the reward and multi-invite texts.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 金币系统
 * 通讯录/微信群/微信好友邀请
 */
public class ContactResultBean extends NetResponse implements Serializable {
    public ContactResultDataBean data;

    /**
     * Serializable like its outer class; its lists hold ContactsBean, which is Serializable too,
     * so the whole response can be serialized.
     */
    public static class ContactResultDataBean implements Serializable {
        public List<ContactsBean> registered;
        public List<ContactsBean> un_registered;
        public String invite_link;
        public String reward_tips;
        public String invite_multi_text;
    }
}
