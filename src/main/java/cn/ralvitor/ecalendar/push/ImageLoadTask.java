package cn.ralvitor.ecalendar.push;

import android.content.Context;

import cn.ralvitor.ecalendar.manager.ImageLoaderManager;

/**
 * Loads a push message's picture and then shows its notification (see
 * PushHelper.loadImageThenNotify); posted to the main looper because the image loader runs there.
 */
class ImageLoadTask implements Runnable {
    private final ImageLoaderManager imageLoader;
    private final String imgUrl;
    private final Context context;
    private final int pushTag;
    private final String title;
    private final String content;
    private final String messageId;
    private final int jumpType;
    private final int pushDefaultTextColor;
    private final String pushJumpData;
    private final String taskId;
    private final String pushContentMsg;
    private final String pushMsgId;
    private final String chatRoomAtResult;
    private final String chatRoomTipsResult;

    ImageLoadTask(ImageLoaderManager imageLoader, String imgUrl, Context context, int pushTag, String title,
            String content, String messageId, int jumpType, int pushDefaultTextColor, String pushJumpData,
            String taskId, String pushContentMsg, String pushMsgId, String chatRoomAtResult, String chatRoomTipsResult) {
        this.imageLoader = imageLoader;
        this.imgUrl = imgUrl;
        this.context = context;
        this.pushTag = pushTag;
        this.title = title;
        this.content = content;
        this.messageId = messageId;
        this.jumpType = jumpType;
        this.pushDefaultTextColor = pushDefaultTextColor;
        this.pushJumpData = pushJumpData;
        this.taskId = taskId;
        this.pushContentMsg = pushContentMsg;
        this.pushMsgId = pushMsgId;
        this.chatRoomAtResult = chatRoomAtResult;
        this.chatRoomTipsResult = chatRoomTipsResult;
    }

    @Override
    public void run() {
        PushHelper.loadImageThenNotify(imageLoader, imgUrl, context, pushTag, title, content, messageId, jumpType,
                pushDefaultTextColor, pushJumpData, taskId, pushContentMsg, pushMsgId, chatRoomAtResult, chatRoomTipsResult);
    }
}
