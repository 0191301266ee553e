package cn.ralvitor.ecalendar.common;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Hands out the Pangle (Toutiao) ad SDK's manager.
 */
public class ToutiaoAdManagerHolder {

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
