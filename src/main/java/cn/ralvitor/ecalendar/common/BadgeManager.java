/*
 * Sends the app's icon badge count to a vendor launcher's badge content provider. A lazily created
 * single instance comes from getInstance. updateBadge checks Build.MANUFACTURER and only on a
 * match calls sendBadge, which reads ApplicationManager.appContext and returns quietly when it is
 * null.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class BadgeManager {

    private static BadgeManager instance;

    public static BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
        }
        return instance;
    }

    /**
     * 更新徽章（仅华为桌面）
     * @param count 徽章数字
     * @param className 启动Activity的类名，可为空
     */
	public void updateBadge(int count, String className) {

		if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {

			sendBadge(count,className);
		}
	}

	private BadgeManager() {
	}

	private void sendBadge(int badgeCount,String className) {
		try {
			Context context = ApplicationManager.appContext;
			if (null == context) {
				return;
			}
			String pkgName = context.getPackageName();
			Bundle extras = new Bundle();
			extras.putString("package", pkgName);
			// A null or empty className leaves the class key out, so only package and count are
			// sent.
			if (!TextUtils.isEmpty(className)) {
				extras.putString("class", className);
			}

			extras.putInt("badgenumber", badgeCount);
			context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
					"change_badge", null, extras);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
