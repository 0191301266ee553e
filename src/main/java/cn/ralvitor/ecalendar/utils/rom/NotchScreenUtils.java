/*
 * Picks a manufacturer-specific notch helper by switching on the upper-cased, trimmed
 * Build.MANUFACTURER. Any name without a case falls back to the generic cutout helpers.
 * isNotchScreen detects a notch, getNotchHeight sizes it, and adaptNotchWindow applies the
 * matching window setup to a Window.
 */
package cn.ralvitor.ecalendar.utils.rom;

import static cn.ralvitor.ecalendar.utils.rom.ManufacturerNames.*;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;

import cn.ralvitor.ecalendar.manager.ScreenUtils;
import cn.ralvitor.ecalendar.utils.notch.CutoutResourceUtil;
import cn.ralvitor.ecalendar.utils.notch.DisplayCutoutUtil;
import cn.ralvitor.ecalendar.utils.notch.FtNotchUtil;
import cn.ralvitor.ecalendar.utils.notch.MiuiNotchUtil;
import cn.ralvitor.ecalendar.utils.notch.NotchUtil;
import cn.ralvitor.ecalendar.utils.notch.OppoNotch;

public class NotchScreenUtils {

    public static boolean isNotchScreen(Context context,WindowInsets windowInsets) {
        switch (getManufacturer()) {
            case MANUFACTURER_XIAOMI:
                return MiuiNotchUtil.hasMiuiNotch(context, windowInsets);
            case MANUFACTURER_VIVO:
                return FtNotchUtil.isNotchSupported(context);
            case MANUFACTURER_OPPO:
                return OppoNotch.hasNotch(context);
            case MANUFACTURER_HUAWEI:
                return NotchUtil.hasNotch(context,windowInsets);
            case MANUFACTURER_SAMSUNG:
                return CutoutResourceUtil.hasCutoutResource(context);
            default:
                return DisplayCutoutUtil.hasDisplayCutout(windowInsets);
        }
    }

    public static int getNotchHeight(Context context) {
        switch (getManufacturer()) {
            case MANUFACTURER_HUAWEI:
                // This is the only branch that differs; the three named cases below fall through
                // to the default. Element 1 of the returned array is used as the height.
                return NotchUtil.getNotchSize(context)[1];
            case MANUFACTURER_OPPO:
            case MANUFACTURER_VIVO:
            case MANUFACTURER_SAMSUNG:
            default:
                return ScreenUtils.getDefaultNotchHeight(context);
        }
    }

    public static void adaptNotchWindow(Window window) {
        switch (getManufacturer()){
            case MANUFACTURER_XIAOMI:
                MiuiNotchUtil.setExtraFlags(window);
                break;
            case MANUFACTURER_HUAWEI:
                NotchUtil.addNotchFlag(window);
                break;
            default:
                DisplayCutoutUtil.enableCutoutMode(window);
                break;
        }
    }

    public static String getManufacturer() {
        // A null manufacturer becomes the empty string, which matches no case, so every switch
        // takes its default branch. toUpperCase here uses the default locale.
        return Build.MANUFACTURER != null ? Build.MANUFACTURER.toUpperCase().trim() : "";
    }
}
