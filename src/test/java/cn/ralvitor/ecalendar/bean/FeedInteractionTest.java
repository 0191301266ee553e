package cn.ralvitor.ecalendar.bean;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedInteractionTest {

    @Test
    public void theServerLayoutIsKeptFlatAndReadBackTheSame() throws Exception {
        FeedInteraction fromServer = new FeedInteraction();
        fromServer.readFromJson(new JSONObject("{\"id\":42,\"comments\":3,\"like\":7,\"ads\":"
                + "{\"title\":\"Ad\",\"startTime\":100,\"stopTime\":200,\"order\":2,"
                + "\"extJson\":\"{\\\"is_ad\\\":1}\"}}"));
        assertEquals(42, fromServer.itemId);
        assertEquals("Ad", fromServer.title);
        assertEquals(200, fromServer.stopTime);
        assertEquals(1, fromServer.isAd);

        FeedInteraction cached = new FeedInteraction();
        cached.readFromString(fromServer.toJsonString());
        assertEquals(fromServer.toJsonString(), cached.toJsonString());
    }

    @Test
    public void withoutAnAdsBlockTheAdNeverStops() throws Exception {
        FeedInteraction item = new FeedInteraction();
        item.readFromJson(new JSONObject("{\"like\":1}"));
        assertEquals(0, item.itemId);
        assertEquals(Long.MAX_VALUE, item.stopTime);
        assertEquals(0, item.isAd);
    }
}
