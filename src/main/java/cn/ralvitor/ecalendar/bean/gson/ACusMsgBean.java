/*
 * Abstract, serializable base for custom message responses that adds text content and makes each
 * subclass report a type code.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.io.Serializable;

public abstract class ACusMsgBean extends NetResponse implements Serializable {

    public abstract int getType();

    public String content = "";

}
