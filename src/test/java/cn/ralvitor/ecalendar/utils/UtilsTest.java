package cn.ralvitor.ecalendar.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.ralvitor.ecalendar.manager.KeyValueStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    static class Item {
        String name;
    }

    @Test
    public void jsonThatDoesNotParseGivesNull() {
        assertNull(JsonUtils.fromJson("", Item.class));
        assertNull(JsonUtils.fromJson("{not json", Item.class));
        List<Item> items = (List<Item>) JsonUtils.fromJson("[{\"name\":\"a\"},{\"name\":\"b\"}]", List.class, Item.class);
        assertEquals("b", items.get(1).name);
        assertEquals("{\"name\":\"a\"}", JsonUtils.toJson(items.get(0)));
    }

    @Test
    public void countdownsSplitIntoHoursMinutesSeconds() {
        assertArrayEquals(new String[] {"01", "02", "05"}, TimeFormatter.toHourMinuteSecond(3725));
        assertArrayEquals(new String[] {"00", "00", "00"}, TimeFormatter.splitDuration(-5));
    }

    @Test
    public void storedValuesAreFoundOnlyUnderTheFlagTheyWereWrittenWith() {
        Context context = RuntimeEnvironment.getApplication();
        KeyValueStore store = KeyValueStore.getInstance(context);
        store.putValue(7, "plain", false);
        store.putValue(7, "account", true);
        assertEquals("plain", store.getValue(7, false));
        assertEquals("account", store.getValue(7, true));
        assertNull(store.getValue(8, true));
    }
}
