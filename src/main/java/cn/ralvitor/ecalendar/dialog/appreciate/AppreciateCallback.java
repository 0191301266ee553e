/*
 * Receives a confirmed appreciation: the message, the coin amount and the anonymity flag.
 */
package cn.ralvitor.ecalendar.dialog.appreciate;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface AppreciateCallback {
    void onAppreciate(IMMessage message, int money, boolean ignore);
}
