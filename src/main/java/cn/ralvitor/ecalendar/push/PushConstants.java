/*
 * Groups the push feature's integer codes into nested constant interfaces for message flags, push
 * status and jump types. The JumpType values 1, 6, 13 and 14 are the same literals that
 * PushNotificationHandler compares against a notification's first jump type to choose the screen
 * it opens.
 */
package cn.ralvitor.ecalendar.push;

public interface PushConstants {


    public interface MessageFlag {
        int DEFAULT = -1;
        int RECEIVE_ALL = 1;
        int RECEIVE_SPEAKER = 4;
        int RECEIVE_OTHER = 8;
        int NEED_UNZIP = 20;
        int NOTIFICATION_STYLE = 21;
        int SILENT_PUSH = 22;
        int PASS_THROUGH = 23;
        int PASS_THROUGH_CONTENT = 24;
        int CLICK_TO_JUMP = 26;
        int VIBRATE = 27;
        int LOCK_SCREEN = 28;
        int LIGHT_SCREEN = 29;
        int RINGTONE = 30;
        int LOCK_SCREEN_PASS_THROUGH = 31;
        int IOS_DEFAULT = 32;
        int VIBRATE_AND_RING = 33;
        int NOTIFICATION_CLICK_ACTION = 34;
        int ALIVE_DAYS = 35;
        int PUSH_SWITCH = 8;
        int MESSAGE_ID = 10000;
    }

    public interface PushStatus {
        int REQUEST_FAILED = -1;
        int PUSH_OFF = 1;
        int PUSH_ON_UNBOUND = 2;
        int PUSH_ON_BOUND = 4;
        int PUSH_ON_DATA_LOADED = 7;
    }

    /**
     * LINK and LINK_NO_BACK both open the jump data as a scheme or web page, but for LINK_NO_BACK
     * the handler never adds the back-jump extras.
     */
    public interface JumpType {
        int LINK = 1;
        int LINK_NO_BACK = 6;
        int PRIVATE_MESSAGE = 13; // 点击私信内容后，跳转到私信聊天详情页
        int SCHEME = 14; // 点击消息后，跳转到推送内容指定的页面
    }
}
