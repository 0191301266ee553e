package cn.ralvitor.ecalendar.common.netunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.ralvitor.ecalendar.eventbus.event.SessionExpiredEvent;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetRequestHelperTest {

    private static NetResponse response(int status) {
        NetResponse response = new NetResponse();
        response.status = status;
        return response;
    }

    private static class Recorder extends ContextCallback<NetResponse> {
        final List<String> calls = new ArrayList<>();

        Recorder(android.content.Context context) {
            super(context);
        }

        @Override
        public void onSuccess(NetResponse response) {
            calls.add("success " + response.status);
        }

        @Override
        public void onFail(NetResponse response) {
            calls.add("fail " + response.status);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }

        @Override
        public void onError(VolleyError error) {
            calls.add("error");
        }
    }

    public static class SessionWatcher {
        int cleared;

        @Subscribe
        public void onEvent(SessionExpiredEvent event) {
            cleared++;
        }
    }

    @Test
    public void responsesGoToSuccessOrFailByStatusThenFinish() {
        Recorder callback = new Recorder(RuntimeEnvironment.getApplication());
        callback.onResponse(response(1000));
        callback.onResponse(response(2001));
        callback.onResponse(null);
        assertEquals(List.of("success 1000", "finish", "fail 2001", "finish"), callback.calls);
    }

    @Test
    public void anExpiredSessionIsAnnouncedAndAFinishedScreenHearsNothing() {
        SessionWatcher watcher = new SessionWatcher();
        EventBus.getDefault().register(watcher);
        try {
            Recorder callback = new Recorder(RuntimeEnvironment.getApplication());
            callback.onResponse(response(1004));
            assertEquals(1, watcher.cleared);
            assertEquals(List.of("fail 1004", "finish"), callback.calls);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.finish();
            Recorder late = new Recorder(activity);
            late.onResponse(response(1000));
            assertTrue(late.calls.isEmpty());
        } finally {
            EventBus.getDefault().unregister(watcher);
        }
    }

    @Test
    public void theEnvelopeIsReadByHand() throws Exception {
        NetResponse response = new NetResponse();
        response.json2Bean(new JSONObject("{\"status\":1000,\"desc\":\"ok\"}"));
        assertEquals(1000, response.status);
        assertEquals("ok", response.desc);
    }
}
