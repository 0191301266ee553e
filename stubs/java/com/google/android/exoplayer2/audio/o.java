package com.google.android.exoplayer2.audio;

/** Stand-in for ExoPlayer 2: AudioAttributes, how the audio is played. The plain player stand-in reports no details. */
public class o {
}
