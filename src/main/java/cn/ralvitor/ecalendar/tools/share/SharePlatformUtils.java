/*
 * Builds lists of SharePlatformItem entries for a share panel, where each entry is an icon
 * resource, a label and a string key. The class is a lazily created singleton that keeps the
 * application context and two reusable lists. selectPlatforms turns platform keys into items
 * through createPlatforms. createActions turns ShareActionResources ids into items by reading that
 * class's icon and text maps and picking a key from the constants here. Because the lists are
 * reused, a list a caller got earlier changes when the same method is called again.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.content.Context;

import cn.lannenia.story.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SharePlatformUtils {
    public static final String WEIXIN = "wx";
    public static final String PYQ = "pyq";
    public static final String QQ = "qq";
    public static final String QZONE = "qZone";
    public static final String SINA_WEIBO = "sina";
    public static final String SMS = "sms";
    public static final String COPY_LINK = "copyLink";
    public static final String OTHER = "other";

    public static final String REPORT = "jubao";
    public static final String MORE = "more";
    public static final String DELETE = "delete";
    public static final String SAVE_NOTE = "saveNote";
    public static final String ADJUST_FONT = "adjustFont";

    /**
     * Source-retention marker on key parameters; it has no members, and nothing checks the values
     * passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SharePlatform {

    }

    private static SharePlatformUtils instance;
    private Context context;
    private List<SharePlatformItem> selectedPlatforms;
    private List<SharePlatformItem> customPlatforms;

    private SharePlatformUtils(Context context) {
        this.context = context;
    }

    public static SharePlatformUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (SharePlatformUtils.class) {
                if (instance == null) {
                    // Only the application context is stored, so the singleton does not keep the
                    // first caller's activity alive.
                    instance = new SharePlatformUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 获取选择数组
     */
    public List<SharePlatformItem> selectPlatforms(@SharePlatform String... platforms) {
        // The same list object is cleared and refilled on each call, so any list returned earlier
        // holds the new selection afterwards.
        if (selectedPlatforms == null) {
            selectedPlatforms = new ArrayList<>();
        }
        selectedPlatforms.clear();

        // Calling with no varargs passes an empty array, not null, and yields an empty list; only
        // an explicit null gets this default set of seven platforms.
        if (platforms == null) {

            platforms = new String[]{WEIXIN, PYQ, QQ, QZONE, SINA_WEIBO, SMS, OTHER};
        }
        List<SharePlatformItem> platformItems = createPlatforms(platforms);
        selectedPlatforms.addAll(platformItems);
        return selectedPlatforms;
    }

    /**
     * 创建平台列表
     */
    private List<SharePlatformItem> createPlatforms(@SharePlatform String[] platforms) {
        List<SharePlatformItem> sharePlatformItems = new ArrayList<>();
        SharePlatformItem item;
        // Items keep the input order, and a repeated key yields a repeated item; COPY_LINK and
        // unrecognised keys add nothing, so the result can be shorter than the input.
        for (@SharePlatform String platform : platforms) {
            switch (platform) {
                case WEIXIN:
                    item = new SharePlatformItem(WEIXIN, R.drawable.icon_share_weixin, "微信");
                    sharePlatformItems.add(item);
                    break;
                case PYQ:
                    item = new SharePlatformItem(PYQ, R.drawable.icon_share_pengyouquan, "朋友圈");
                    sharePlatformItems.add(item);
                    break;
                case QQ:
                    item = new SharePlatformItem(QQ, R.drawable.icon_share_qq, "QQ好友");
                    sharePlatformItems.add(item);
                    break;
                case QZONE:
                    item = new SharePlatformItem(QZONE, R.drawable.icon_share_qqspace, "QQ空间");
                    sharePlatformItems.add(item);
                    break;
                case SINA_WEIBO:
                    item = new SharePlatformItem(SINA_WEIBO, R.drawable.icon_share_weibo, "新浪微博");
                    sharePlatformItems.add(item);
                    break;
                case SMS:
                    item = new SharePlatformItem(SMS, R.drawable.icon_share_message, "短信");
                    sharePlatformItems.add(item);
                    break;
                case OTHER:
                    item = new SharePlatformItem(OTHER, R.drawable.icon_share_other, "其它");
                    sharePlatformItems.add(item);
                    break;
                case COPY_LINK:
                    break;
                default:
                    break;
            }
        }
        return sharePlatformItems;
    }

    /**
     * 获取自定义分享平台列表
     *
     */
    public List<SharePlatformItem> getCustomPlatforms() {
        // Returns the cached list after clearing it, so the result is empty on every call.
        if (customPlatforms == null) {
            customPlatforms = new ArrayList<>();
        }
        customPlatforms.clear();
        return customPlatforms;
    }

    public List<SharePlatformItem> createActions(int[] actions) {
        // Null or empty input returns null rather than an empty list.
        if (actions != null && actions.length > 0) {
            List<SharePlatformItem> customActions = new ArrayList<>(actions.length);
            SharePlatformItem item;
            int iconRes, textRes;
            for (int i = 0; i < actions.length; i++) {
                int menuId = actions[i];
                // Both resource ids come from the ShareActionResources maps; for example,
                // ACTION_DELETE (2) gives icon_share_delete, the delete string as label and DELETE
                // as key.
                iconRes = ShareActionResources.iconByAction.get(menuId);
                textRes = ShareActionResources.textByAction.get(menuId);
                String label = context.getResources().getString(textRes);
                String actionTag = "";
                // Only report, delete, save, adjust font, other and copy link get a key, and
                // ACTION_OTHER maps to MORE, not to OTHER. The remaining six action ids keep an
                // empty key, so those items differ only by icon and label.
                switch (menuId) {
                    case ShareActionResources.ACTION_REPORT:
                        actionTag = REPORT;
                        break;
                    case ShareActionResources.ACTION_DELETE:
                        actionTag = DELETE;
                        break;
                    case ShareActionResources.ACTION_SAVE:
                        actionTag = SAVE_NOTE;
                        break;
                    case ShareActionResources.ACTION_ADJUST_FONT:
                        actionTag = ADJUST_FONT;
                        break;
                    case ShareActionResources.ACTION_OTHER:
                        actionTag = MORE;
                        break;
                    case ShareActionResources.ACTION_COPY_LINK:
                        actionTag = COPY_LINK;
                        break;
                }
                item = new SharePlatformItem(actionTag, iconRes, label);
                customActions.add(item);
            }

            return customActions;
        }
        return null;
    }

    /**
     * 平台列表item
     */
    public static class SharePlatformItem {
        /**
         * key holds one of this class's string constants, or an empty string for action ids that
         * have no case in createActions.
         */
        public int iconRes = 0;
        public String label = "";
        public String key;

        public SharePlatformItem(String key, int iconRes, String text) {
            this.iconRes = iconRes;
            this.label = text;
            this.key = key;
        }
    }
}
