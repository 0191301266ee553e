/*
 * Repost parameters: target user ids and groups plus ids and origin of the reposted post; unset
 * numbers are 0 and lists null.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.List;

public class RePostBean {
    public List<String> to_uid;
    public long info_id;
    public long parent_id;
    public long origin_uid;
    public int info_origin;
    public long from_communication;
    public String uid;
    public List<BrokeNewsRepostGroupBean.TeamBean> to_group;
}
