/*
 * Base for custom message attachments: it stores the type string, forwards incoming data to
 * parseBody, and builds outgoing JSON from buildData.
 */
package cn.ralvitor.ecalendar.chatroom.helper;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

public abstract  class CustomAttachment  implements MsgAttachment {

    // 消息类型，解析的时使用
    protected String type;

    public CustomAttachment(String type) {
        this.type = type;
    }

    /**
     * Null data is skipped here, so no parseBody implementation ever receives null.
     */
    public void parseData(JSONObject jsonObject) {
       if (jsonObject != null) {
            parseBody(jsonObject);
       }
    }

    protected abstract void parseBody(JSONObject jsonObject);

    // 打包附件
    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packJson(type, buildData());
    }

    protected abstract JSONObject buildData();


    public String getType() {
        return type;
    }
}
