package cn.ralvitor.ecalendar.tools.life.bean;

/**
 * A plain holder. text and hint start as "", and index starts as 0.
 */
public class IncentiveVideoAd{
    public String text = "";
    public String hint = "";
    public int index;
    /** The ad's id and name, and how often it was shown today. */
    public String id = "";
    public String name = "";
    public int showCount;

    public IncentiveVideoAd() {
    }
}
