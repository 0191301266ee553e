package cn.ralvitor.ecalendar.chatroom.view.audio;

import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * The one player of voice messages that all chat lists share.
 */
public class MessageCenter extends AudioControl<IMMessage> {
    private static MessageCenter instance;

    private IMMessage playingMessage;
    private boolean autoPlayNext;
    private BaseMessageListAdapter adapter;

    public static synchronized MessageCenter getInstance() {
        if (instance == null) {
            instance = new MessageCenter();
        }
        return instance;
    }

    public IMMessage getPlayingMessage() {
        return playingMessage;
    }

    public void startPlay(long delayMillis, IMMessage message, PlayListener listener) {
        if (message == null || !(message.getAttachment() instanceof AudioAttachment)) {
            return;
        }
        // A second tap on the playing message stops it.
        if (playingMessage != null && playingMessage.isTheSame(message)) {
            stop();
            return;
        }
        stop();
        setPlayListener(listener);
        play(delayMillis, new MessageAudio(message));
        playingMessage = message;
    }

    /** With autoPlayNext, the next voice message of the adapter's list plays after this one. */
    public void setAutoPlayNext(boolean autoPlayNext, BaseMessageListAdapter adapter, IMMessage message) {
        this.autoPlayNext = autoPlayNext;
        this.adapter = adapter;
    }

    @Override
    protected void onPlayEnd(PlayableAudio audio) {
        IMMessage ended = playingMessage;
        playingMessage = null;
        if (!autoPlayNext || adapter == null || ended == null) {
            return;
        }
        List<Object> items = adapter.getDataList();
        boolean passed = false;
        for (Object item : items) {
            if (!(item instanceof IMMessage)) {
                continue;
            }
            IMMessage message = (IMMessage) item;
            if (passed && message.getMsgType() == MsgTypeEnum.audio) {
                startPlay(0, message, playListener);
                return;
            }
            passed = passed || message.isTheSame(ended);
        }
    }

    @Override
    public void stop() {
        playingMessage = null;
        super.stop();
    }

    public void release() {
        stop();
        setPlayListener(null);
        adapter = null;
    }

    private static class MessageAudio implements PlayableAudio {
        private final IMMessage message;

        MessageAudio(IMMessage message) {
            this.message = message;
        }

        @Override
        public long getDuration() {
            return ((AudioAttachment) message.getAttachment()).getDuration();
        }

        @Override
        public String getPath() {
            return ((AudioAttachment) message.getAttachment()).getPath();
        }

        @Override
        public boolean isAudioEqual(PlayableAudio audio) {
            return audio instanceof MessageAudio && ((MessageAudio) audio).message.isTheSame(message);
        }
    }
}
