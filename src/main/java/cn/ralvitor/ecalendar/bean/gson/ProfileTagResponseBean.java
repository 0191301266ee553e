/*
 * Profile tag editing response: tags is one comma-separated string of arrow-joined pairs, and
 * max_num is the limit on how many can be chosen.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

// 标签属性编辑
public class ProfileTagResponseBean extends NetResponse {

    public static class Data {
        // 属性tags
        public String tags;// "送礼能手->送礼能手,放三代->放三代"

        // 限制个数
        public int max_num;
    }

    public Data data;
}
