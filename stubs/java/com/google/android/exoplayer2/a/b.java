package com.google.android.exoplayer2.a;

/**
 * Stand-in for ExoPlayer 2: the empty default bodies of the AnalyticsListener (a) events, which
 * its implementers call for the events they do not handle.
 */
public final class b {
    private b() {
    }

    public static void a(a listener, a.a_2 eventTime, int playbackState) {
    }

    public static void a(a listener, a.a_2 eventTime, boolean playing) {
    }

    public static void a(a listener, a.a_2 eventTime) {
    }

    public static void a(a listener, a.a_2 eventTime, float volume) {
    }

    public static void a(a listener, a.a_2 eventTime, int width, int height) {
    }

    public static void a(a listener, a.a_2 eventTime, int width, int height, int rotationDegrees, float pixelRatio) {
    }

    public static void a(a listener, a.a_2 eventTime, int count, long elapsedMs) {
    }

    public static void a(a listener, a.a_2 eventTime, int bufferSize, long bufferSizeMs, long elapsedMs) {
    }

    public static void a(a listener, a.a_2 eventTime, int trackType, com.google.android.exoplayer2.Format format) {
    }

    public static void a(a listener, a.a_2 eventTime, int trackType, com.google.android.exoplayer2.decoder.d counters) {
    }

    public static void a(a listener, a.a_2 eventTime, int trackType, String decoderName, long durationMs) {
    }

    public static void a(a listener, a.a_2 eventTime, com.google.android.exoplayer2.ao state) {
    }

    public static void a(a listener, a.a_2 eventTime, com.google.android.exoplayer2.audio.o audioAttributes) {
    }

    public static void a(a listener, a.a_2 eventTime, com.google.android.exoplayer2.metadata.Metadata metadata) {
    }

    public static void a(a listener, a.a_2 eventTime, com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.q trackSelections) {
    }

    public static void a(a listener, a.a_2 eventTime, com.google.android.exoplayer2.source.k.b loadEventInfo, com.google.android.exoplayer2.source.k.c mediaLoadData) {
    }

    public static void a(a listener, a.a_2 eventTime, com.google.android.exoplayer2.source.k.b loadEventInfo, com.google.android.exoplayer2.source.k.c mediaLoadData, java.io.IOException error, boolean wasCanceled) {
    }

    public static void a(a listener, a.a_2 eventTime, com.google.android.exoplayer2.source.k.c mediaLoadData) {
    }

    public static void a(a listener, a.a_2 eventTime, Exception error) {
    }

    public static void b(a listener, a.a_2 eventTime) {
    }

    public static void b(a listener, a.a_2 eventTime, int reason) {
    }

    public static void b(a listener, a.a_2 eventTime, int loadTimeMs, long bytesLoaded, long bitrate) {
    }

    public static void b(a listener, a.a_2 eventTime, int trackType, com.google.android.exoplayer2.decoder.d counters) {
    }

    public static void b(a listener, a.a_2 eventTime, com.google.android.exoplayer2.source.k.b loadEventInfo, com.google.android.exoplayer2.source.k.c mediaLoadData) {
    }

    public static void b(a listener, a.a_2 eventTime, com.google.android.exoplayer2.source.k.c mediaLoadData) {
    }

    public static void c(a listener, a.a_2 eventTime) {
    }

    public static void c(a listener, a.a_2 eventTime, int mode) {
    }

    public static void c(a listener, a.a_2 eventTime, com.google.android.exoplayer2.source.k.b loadEventInfo, com.google.android.exoplayer2.source.k.c mediaLoadData) {
    }

    public static void d(a listener, a.a_2 eventTime) {
    }

    public static void d(a listener, a.a_2 eventTime, int id) {
    }

    public static void e(a listener, a.a_2 eventTime) {
    }

    public static void f(a listener, a.a_2 eventTime) {
    }

    public static void g(a listener, a.a_2 eventTime) {
    }

    public static void h(a listener, a.a_2 eventTime) {
    }

    public static void i(a listener, a.a_2 eventTime) {
    }

    public static void j(a listener, a.a_2 eventTime) {
    }
}
