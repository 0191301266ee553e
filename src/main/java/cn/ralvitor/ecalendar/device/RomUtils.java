package cn.ralvitor.ecalendar.device;

/**
 * The name that some callers use for ManufacturerUtil.
 */
public class RomUtils extends ManufacturerUtil {
}
