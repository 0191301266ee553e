package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2: the track groups of a media source. The plain player stand-in reports no details. */
public class TrackGroupArray {
}
