package com.google.android.exoplayer2.a;

/**
 * Stand-in for ExoPlayer 2's AnalyticsListener under the shrunk name that the video SDK's player
 * (video.movieous) hands on: every playback event, each with the event time a_2. Class b holds the
 * empty default bodies that the listener's implementers call.
 */
public interface a {

    /** The event time: when, in real time and in the media, an event happened. */
    class a_2 {
        public final long realtimeMs;
        public final long currentPlaybackPositionMs;

        public a_2(long realtimeMs, long currentPlaybackPositionMs) {
            this.realtimeMs = realtimeMs;
            this.currentPlaybackPositionMs = currentPlaybackPositionMs;
        }
    }

    void a(a.a_2 eventTime, int playbackState);

    void b(a.a_2 eventTime, boolean playing);

    void a(a.a_2 eventTime, android.view.Surface surface);

    void a(a.a_2 eventTime, boolean b);

    void a(a.a_2 eventTime, boolean playWhenReady, int playbackState);

    void a(a.a_2 eventTime, com.google.android.exoplayer2.ExoPlaybackException error);

    void a(a.a_2 eventTime);

    void a(a.a_2 eventTime, float volume);

    void a(a.a_2 eventTime, int width, int height);

    void a(a.a_2 eventTime, int width, int height, int rotationDegrees, float pixelRatio);

    void a(a.a_2 eventTime, int count, long elapsedMs);

    void a(a.a_2 eventTime, int bufferSize, long bufferSizeMs, long elapsedMs);

    void a(a.a_2 eventTime, int trackType, com.google.android.exoplayer2.Format format);

    void a(a.a_2 eventTime, int trackType, com.google.android.exoplayer2.decoder.d counters);

    void a(a.a_2 eventTime, int trackType, String decoderName, long durationMs);

    void a(a.a_2 eventTime, com.google.android.exoplayer2.ao state);

    void a(a.a_2 eventTime, com.google.android.exoplayer2.audio.o audioAttributes);

    void a(a.a_2 eventTime, com.google.android.exoplayer2.metadata.Metadata metadata);

    void a(a.a_2 eventTime, com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.q trackSelections);

    void a(a.a_2 eventTime, com.google.android.exoplayer2.source.k.b loadEventInfo, com.google.android.exoplayer2.source.k.c mediaLoadData);

    void a(a.a_2 eventTime, com.google.android.exoplayer2.source.k.b loadEventInfo, com.google.android.exoplayer2.source.k.c mediaLoadData, java.io.IOException error, boolean wasCanceled);

    void a(a.a_2 eventTime, com.google.android.exoplayer2.source.k.c mediaLoadData);

    void a(a.a_2 eventTime, Exception error);

    void b(a.a_2 eventTime);

    void b(a.a_2 eventTime, int reason);

    void b(a.a_2 eventTime, int loadTimeMs, long bytesLoaded, long bitrate);

    void b(a.a_2 eventTime, int trackType, com.google.android.exoplayer2.decoder.d counters);

    void b(a.a_2 eventTime, com.google.android.exoplayer2.source.k.b loadEventInfo, com.google.android.exoplayer2.source.k.c mediaLoadData);

    void b(a.a_2 eventTime, com.google.android.exoplayer2.source.k.c mediaLoadData);

    void c(a.a_2 eventTime);

    void c(a.a_2 eventTime, int mode);

    void c(a.a_2 eventTime, com.google.android.exoplayer2.source.k.b loadEventInfo, com.google.android.exoplayer2.source.k.c mediaLoadData);

    void d(a.a_2 eventTime);

    void d(a.a_2 eventTime, int id);

    void e(a.a_2 eventTime);

    void f(a.a_2 eventTime);

    void g(a.a_2 eventTime);

    void h(a.a_2 eventTime);

    void i(a.a_2 eventTime);

    void j(a.a_2 eventTime);
}
