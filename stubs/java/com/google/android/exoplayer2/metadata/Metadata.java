package com.google.android.exoplayer2.metadata;

/** Stand-in for ExoPlayer 2: the metadata read from a stream. The plain player stand-in reports no details. */
public class Metadata {
}
