package com.google.android.exoplayer2.decoder;

/** Stand-in for ExoPlayer 2: DecoderCounters, a decoder's counters. The plain player stand-in reports no details. */
public class d {
}
