package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2's MediaSourceEventListener under its shrunk name: b is the LoadEventInfo
 * of one load and c the MediaLoadData of what was loaded.
 */
public interface k {

    class b {
    }

    class c {
    }
}
