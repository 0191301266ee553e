/*
 * Carries a fullscreen switch over EventBus: the media view and target mode.
 */
package cn.ralvitor.ecalendar.life.video;

import android.view.View;

public class FullScreenEvent {

    public ETMediaView mediaView;

    public View view;

    public int fullScreen = 0; //0为默认SCREEN_NORMAL, 1是全屏SCREEN_FULL
}
