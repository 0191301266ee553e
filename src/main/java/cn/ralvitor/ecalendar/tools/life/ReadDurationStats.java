package cn.ralvitor.ecalendar.tools.life;

/**
 * Seconds a logged-in user has spent reading feed articles in this run of the app; the article
 * page adds 30 for each finished read count-down.
 */
public class ReadDurationStats {
    public static int totalReadSeconds = 0;
}
