/*
 * Upper-case manufacturer names, in the same form that ManufacturerUtil.getManufacturer returns.
 */
package cn.ralvitor.ecalendar.device;

public interface ManufacturerNames {
    String HUAWEI = "HUAWEI";
    String XIAOMI = "XIAOMI";
    String LETV = "LETV";
    String SAMSUNG = "SAMSUNG";
    String VIVO = "VIVO";
    String MEIZU = "MEIZU";
    String OPPO = "OPPO";
    String ULONG = "ULONG";
}
