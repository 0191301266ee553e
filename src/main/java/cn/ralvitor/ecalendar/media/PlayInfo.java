/*
 * Mutable snapshot of position, duration and buffer percent, reused and refilled by WLVideoView.
 */
package cn.ralvitor.ecalendar.media;

public class PlayInfo {
    public long position;
    public long duration;
    public int bufferPercent;
}
