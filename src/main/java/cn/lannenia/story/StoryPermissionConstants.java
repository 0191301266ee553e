/*
 * Builds push permission names by joining fixed text with StoryConstants.PACKAGE_NAME, so every
 * name follows the package name.
 */
package cn.lannenia.story;

/**
 * 权限常量类
 */
public final class StoryPermissionConstants {

    /**
     * 推送权限
     */
    public static final class PushPermissions {

        /**
         * 个推推送
         */
        public static final String GETUI_PERMISSION = "getui.permission.GetuiService." + StoryConstants.PACKAGE_NAME;

        /**
         * Both custom permissions have the form package name plus ".permission." plus a suffix.
         */
        public static final String RECEIVE_MSG_PERMISSION = StoryConstants.PACKAGE_NAME + ".permission.RECEIVE_MSG";

        public static final String PROCESS_PUSH_MSG_PERMISSION = StoryConstants.PACKAGE_NAME + ".permission.PROCESS_PUSH_MSG";

        /**
         * 小米推送权限
         */
        public static final String MIPUSH_RECEIVE_PERMISSION = StoryConstants.PACKAGE_NAME + ".permission.MIPUSH_RECEIVE";

    }
}
