package cn.ralvitor.ecalendar.custom.ad.model;

/**
 * The video of a video ad: its address and cover image.
 */
public class CustomAdVideoMaterial {
    public Video video = new Video();

    public static class Video {
        public String url = "";
        public String coverUrl = "";
    }
}
