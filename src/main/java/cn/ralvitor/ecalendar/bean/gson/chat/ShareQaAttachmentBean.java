package cn.ralvitor.ecalendar.bean.gson.chat;

/**
 * A question shared into a chat: its id, title, content, reward, place and link.
 */
public class ShareQaAttachmentBean extends ShareTemplateAttachmentBean {
    private String id;
    private int gold;
    private double lat;
    private double lon;

    @Override
    public String getType() {
        return "QuestionTemplate";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
