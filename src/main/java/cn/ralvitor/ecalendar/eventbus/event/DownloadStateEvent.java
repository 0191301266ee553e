/*
 * Event carrying download progress, a visibility flag and a ratio; the constructor sets all three,
 * and each has a getter and a setter for reading or replacing it.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class DownloadStateEvent {
    private int progress;
    private boolean visible; // 是否可见
    /**
     * Kept as a double next to the integer progress; this class does not derive either value from
     * the other.
     */
    private double ratio;
    
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public DownloadStateEvent(int progress, boolean visible, double ratio){
        this.progress = progress;
        this.visible = visible;
        this.ratio = ratio;
    }
}
