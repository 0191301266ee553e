/*
 * Share listener: onStart comes first, then onError, onSuccess or onFinish as each channel
 * reports.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

public abstract class ShareCallback {
    public abstract void onStart();

    public abstract void onError(int error, String msg);

    public abstract void onSuccess(String msg);

    public abstract void onFinish();
}
