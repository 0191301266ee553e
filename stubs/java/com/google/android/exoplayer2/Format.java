package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2: a media format (a video or audio track's kind). The plain player stand-in reports no details. */
public class Format {
}
