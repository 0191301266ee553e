package video.movieous.droid.player.c;

/**
 * Stand-in for the Movieous player SDK: the shared playback session. h() marks that a video plays,
 * i() that it paused or stopped.
 */
public class a {
    private boolean playing;

    public void h() {
        playing = true;
    }

    public void i() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
