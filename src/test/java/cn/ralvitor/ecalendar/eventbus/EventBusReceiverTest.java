package cn.ralvitor.ecalendar.eventbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.ralvitor.ecalendar.eventbus.event.PushMessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventBusReceiverTest {

    public static class Listener {
        final List<PushMessageEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(PushMessageEvent event) {
            events.add(event);
        }
    }

    @Test
    public void anImPushBroadcastReachesTheEventBus() {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(context, EventBusReceiver.class);
            intent.putExtra("im", "{\"nat\":\"hello\",\"fs\":1,\"fu\":7}");
            context.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, listener.events.size());
            assertEquals("hello", listener.events.get(0).push.nat);
            assertEquals(7L, listener.events.get(0).push.fu);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }
}
