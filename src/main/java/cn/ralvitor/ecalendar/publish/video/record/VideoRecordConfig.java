/*
 * Plain holder for a recording's output path, thumbnail path, title, frame size and the filter and
 * crop switches.
 */
package cn.ralvitor.ecalendar.publish.video.record;

public class VideoRecordConfig {
    public int width;
    public int height;
    /**
     * The strings default to empty rather than null, and both switches default to true, so a
     * config from the no-argument constructor has every field set.
     */
    public String outputPath = "";
    public String thumbPath = "";
    public String title = "";
    public boolean enableFilter = true;
    public boolean enableCrop = true;

    public VideoRecordConfig() {

    }

    public VideoRecordConfig(String outputPath, String thumbPath, int w, int h) {
        this.outputPath = outputPath;
        this.thumbPath = thumbPath;
        this.width = w;
        this.height = h;
    }

    /**
     * Unlike the four-argument form, the title comes second here, between outputPath and
     * thumbPath, so swapping the two string arguments compiles without error.
     */
    public VideoRecordConfig(String outputPath, String title, String thumbPath, int w, int h) {
        this.outputPath = outputPath;
        this.thumbPath = thumbPath;
        this.width = w;
        this.height = h;
        this.title = title;
    }
}
