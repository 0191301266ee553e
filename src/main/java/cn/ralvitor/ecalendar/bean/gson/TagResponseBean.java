/*
 * Response holder whose payload starts as an empty TagCollectionBean.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class TagResponseBean extends NetResponse {

    public TagCollectionBean data = new TagCollectionBean();
}
