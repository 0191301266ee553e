/*
 * Names the skin image files and builds their paths inside the folder of the skin currently
 * chosen.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LocationHelper;

public class SkinPaths {

	public static final String BG_SKIN_PREFIX = "bg_skin_";
	public static final String BG_SKIN_AD_PREFIX = "bg_skin_ad_";

	public static final String BG_YANZHI_DEFAULT = "bg_yanzhi_default";

	public static final String TITLEBAR_BG_FILE = "skin_img_titlebar_bg.jpg"; // titleBar bg

	public static final String AVATAR_BG_FILE = "skin_img_avatar_bg.jpg"; // avatar bg

	public static final String AVATAR_FILE = "skin_img_avatar_avatar.png"; // avatar

	// 获取当前皮肤下的文件路径
	public static String getSkinFilePath(Context context, String fileName) {
		// The path is the skin base directory, then the current skin name, a slash and the file
		// name, so one file name resolves under whichever skin is active.
		return AppConstants.BG_SKIN_DIR + LocationHelper.getInstance(context).getSkinName() + "/" + fileName;
	}
}
