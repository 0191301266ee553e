package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's playback error. a is the error type (0 source, 1 renderer, 2
 * unexpected), b the index of the renderer that failed (-1 when none did); rendererIndex is b
 * under the unshrunk name.
 */
public class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int a;
    public final int b;
    public final int rendererIndex;

    public ExoPlaybackException(int type, Throwable cause, int rendererIndex) {
        super(cause);
        this.a = type;
        this.b = rendererIndex;
        this.rendererIndex = rendererIndex;
    }
}
