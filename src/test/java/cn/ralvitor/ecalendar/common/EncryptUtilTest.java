package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.ralvitor.ecalendar.common.libs.EcalendarLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {

    @Test
    public void valuesSentEncryptedComeBackOnlyWithTheirMode() {
        EcalendarLib lib = EcalendarLib.getInstance();
        String phone = lib.doTheEncrypt("13800138000", 1);
        assertNotEquals("13800138000", phone);
        assertEquals("13800138000", lib.doTheSecrypt(phone, 1));
        assertNotEquals("13800138000", lib.doTheSecrypt(phone, 2));
        assertEquals(phone, EncryptUtil.encrypt("13800138000".getBytes()));
    }

    @Test
    public void tokensAreEncodedAsPlainBase64() {
        assertEquals("eyJhIjoxfQ==", EncryptUtil.encode("{\"a\":1}".getBytes()));
    }
}
