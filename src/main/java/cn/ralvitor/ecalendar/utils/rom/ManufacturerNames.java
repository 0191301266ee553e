/*
 * Upper-case manufacturer names that NotchScreenUtils compares in string switches against the
 * trimmed, upper-cased Build.MANUFACTURER.
 */
package cn.ralvitor.ecalendar.utils.rom;

/**
 * 手机厂商名称
 */
public interface ManufacturerNames {

    String MANUFACTURER_HUAWEI = "HUAWEI";
    String MANUFACTURER_XIAOMI = "XIAOMI";
    String MANUFACTURER_LETV = "LETV";
    String MANUFACTURER_SAMSUNG = "SAMSUNG";
    String MANUFACTURER_VIVO = "VIVO";
    String MANUFACTURER_MEIZU = "MEIZU";
    String MANUFACTURER_OPPO = "OPPO";
    String MANUFACTURER_ULONG = "ULONG";

}
