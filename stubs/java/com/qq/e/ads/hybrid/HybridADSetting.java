// Stand-in for GDT (Tencent ad SDK) com.qq.e.ads.hybrid.HybridADSetting: settings of an ad's web page.
package com.qq.e.ads.hybrid;

public class HybridADSetting {
}
