/*
 * Broadcast receiver that parses the JSON string in an intent's "im" extra and posts it to the
 * default EventBus as a PushMessageEvent.
 */
package cn.ralvitor.ecalendar.eventbus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.bean.gson.NimPushBean;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.eventbus.event.PushMessageEvent;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;

public class EventBusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without the "im" extra are ignored. Gson returns null for a null string, so the
        // event then wraps a null bean. A string Gson cannot parse throws here, since nothing
        // catches it.
        if (intent.hasExtra("im")) {
            String s = intent.getStringExtra("im");
            MLog.d("转发im:" + s);
            NimPushBean nimPushBean = JsonUtils.getGson().fromJson(s, NimPushBean.class);
            EventBus.getDefault().post(new PushMessageEvent(nimPushBean));
        }
    }
}
