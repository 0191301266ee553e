package cn.ralvitor.ecalendar.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.tools.coin.ExchangeMoneyActivity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void signatureCoversEveryValueButItsOwnAndNotTheMapOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "42");
        params.put("app_ts", "1000");
        String sign = CommonUtils.signParamsMap(params);
        assertEquals(32, sign.length());

        Hashtable<String, String> same = new Hashtable<>();
        same.put("app_ts", "1000");
        same.put("uid", "42");
        same.put("app_sign", sign);
        assertEquals(sign, CommonUtils.signParamsMap(same));

        params.put("uid", "43");
        assertNotEquals(sign, CommonUtils.signParamsMap(params));
    }

    @Test
    public void appLinksOpenTheScreenTheyNameAndWebLinksAreLeftToTheCaller() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(CommonUtils.handleScheme(app, "wl://coin/exchange"));
        assertEquals(ExchangeMoneyActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertTrue(CommonUtils.handleScheme(app, "wl://chat?uid=42&relation=1"));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        FriendsRelationRespBean friend = null;
        for (String key : chat.getExtras().keySet()) {
            if (chat.getExtras().get(key) instanceof FriendsRelationRespBean) {
                friend = (FriendsRelationRespBean) chat.getExtras().get(key);
            }
        }
        assertEquals("42", friend.data.friend_uid);

        assertFalse(CommonUtils.handleScheme(app, "wl://chat"));
        assertFalse(CommonUtils.handleScheme(app, "https://example.com/page"));
        assertFalse(CommonUtils.handleScheme(app, ""));
    }

    @Test
    public void countsFromTenThousandAreShownInWan() {
        assertEquals("9999", CommonUtils.formatWan(9999));
        assertEquals("1万", CommonUtils.formatWan(10000));
        assertEquals("1.2万", CommonUtils.formatWan(12345));
        assertEquals("1.2", CommonUtils.formatWanWithUnit(12345, false));
    }

    @Test
    public void durationsAndClockPartsArePaddedToTwoDigits() {
        assertEquals("05", CommonUtils.getLunarName(5));
        assertEquals("12", CommonUtils.getLunarName(12));
        assertEquals("01:05", CommonUtils.formatDateMs(65_000));
        assertEquals("1:00:05", CommonUtils.formatDateMs(3_605_000));
        assertEquals("08:30", CommonUtils.formatTime(8, 30));
    }

    @Test
    public void birthDatesAndTimesSplitIntoPartsOrNull() {
        assertArrayEquals(new int[] {1990, 2, 3}, CommonUtils.getSolarTermParts("1990-02-03"));
        assertArrayEquals(new int[] {7, 45}, CommonUtils.getLunarTermParts("0745"));
        assertNull(CommonUtils.getSolarTermParts("1990"));
        assertNull(CommonUtils.getLunarTermParts(""));
    }

    @Test
    public void monthLengthsAndSignsFollowTheCalendar() {
        assertEquals(29, CommonUtils.daysInMonth(true, 2024, 2, 0));
        assertEquals(28, CommonUtils.daysInMonth(true, 2023, 2, 0));
        assertEquals(30, CommonUtils.daysInMonth(false, 2023, 2, 0));
        assertEquals(1, CommonUtils.daysBetween(2023, 12, 31, 2024, 1, 1));
        assertEquals(0, CommonUtils.getConstellationIndex(3, 21));
        assertEquals(11, CommonUtils.getConstellationIndex(3, 20));
        assertEquals(9, CommonUtils.getConstellationIndex(1, 1));
    }

    @Test
    public void phoneNumbersAndPasswordsAreChecked() {
        assertTrue(CommonUtils.isPhoneNumber("13812345678"));
        assertFalse(CommonUtils.isPhoneNumber("12812345678"));
        assertFalse(CommonUtils.isPhoneNumber("1381234567"));
        assertTrue(CommonUtils.isValidPassword("abc_123"));
        assertFalse(CommonUtils.isValidPassword("abc"));
    }

    @Test
    public void imageWidthsRoundUpToTheServerLevels() {
        assertEquals(60, CommonUtils.levelForValue(1));
        assertEquals(480, CommonUtils.levelForValue(321));
        assertEquals(1440, CommonUtils.levelForValue(5000));
    }

    @Test
    public void reportFieldsAreAddedToTheJsonOrStartIt() {
        assertEquals("{\"a\":\"1\"}", CommonUtils.putJsonField("", "a", "1"));
        assertEquals("{\"a\":\"1\",\"b\":\"2\"}", CommonUtils.putJsonField("{\"a\":\"1\"}", "b", "2"));
        assertEquals("{\"a\":\"1\"}", CommonUtils.addSdkType("{\"a\":\"1\"}", ""));
    }

    @Test
    public void chatTypesAreCodedByGroupAndCommunicateType() {
        assertEquals("1", CommonUtils.getGroupTypeCode("POI_GROUP", "", -1));
        assertEquals("4", CommonUtils.getGroupTypeCode("COMMUNICATE_GROUP", "EE", -1));
        assertEquals("3", CommonUtils.getGroupTypeCode("COMMUNICATE_GROUP", "LOCAL", -1));
        assertEquals("-1", CommonUtils.getGroupTypeCode("FAMILY_GROUP", "", -1));
    }

    @Test
    public void distancesUnderTheThresholdAreInMeters() {
        assertEquals("850m", CommonUtils.formatDistance(850.7, 1000f));
        assertEquals("1.5km", CommonUtils.formatDistance(1500, 1000f));
        assertEquals(111_195, CommonUtils.distanceMeters(0, 0, 1, 0), 1);
    }
}
