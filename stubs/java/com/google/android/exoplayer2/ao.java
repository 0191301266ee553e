package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2: PlaybackParameters, the speed and pitch of playback. The plain player stand-in reports no details. */
public class ao {
}
