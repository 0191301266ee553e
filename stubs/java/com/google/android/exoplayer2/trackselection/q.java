package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2: TrackSelectionArray, the tracks selected for each renderer. The plain player stand-in reports no details. */
public class q {
}
