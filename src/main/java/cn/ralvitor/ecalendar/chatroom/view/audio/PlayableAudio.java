package cn.ralvitor.ecalendar.chatroom.view.audio;

/**
 * An audio clip that the player can play: its file and length in milliseconds.
 */
public interface PlayableAudio {
    long getDuration();

    String getPath();

    boolean isAudioEqual(PlayableAudio audio);
}
