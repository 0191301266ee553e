package cn.ralvitor.ecalendar.common.netunit;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestCollectorTest {

    @Test
    public void listenersGetAnEventUnderTheNameTheyOverride() {
        final List<Object> got = new ArrayList<>();
        RequestCollector.FullListener listener = new RequestCollector.FullListener() {
            @Override
            public void onSuccess(Object data) {
                got.add("success " + data);
            }

            @Override
            public void onError(Object error) {
                got.add("error " + error);
            }
        };
        listener.onLoadMoreSuccess("page2");
        listener.onRefreshError("timeout");
        listener.onFail("denied");
        listener.onFinish("done");
        assertEquals(List.of("success page2", "error timeout", "error denied"), got);

        got.clear();
        RequestCollector.ExtendedListener screen = new RequestCollector.ExtendedListener() {
            @Override
            public void onStart() {
                got.add("start");
            }

            @Override
            public void onFail(Object error) {
                got.add("fail " + error);
            }
        };
        screen.onStart("request");
        screen.onFailure("offline");
        screen.onNetworkError();
        screen.onEmpty("nothing");
        assertEquals(List.of("start", "fail offline", "fail null"), got);
    }
}
