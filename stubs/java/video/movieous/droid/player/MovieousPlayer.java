package video.movieous.droid.player;

/**
 * Stand-in for the Movieous player SDK (a video engine that no registry serves): a() hands out the
 * one shared playback session, c.a, that the app tells when its video plays (h) and pauses (i).
 */
public class MovieousPlayer {
    private static final video.movieous.droid.player.c.a SESSION = new video.movieous.droid.player.c.a();

    public static Object a() {
        return SESSION;
    }
}
