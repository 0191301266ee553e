package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import java.util.List;

/**
 * An ad card sent into a group: the feed item it shows, its group and where it came from.
 */
public class AdsTemplateAttachmentBean implements IAttachmentBean {
    private Life_ItemBean itemBean;
    private String groupId;
    private String groupType;
    private String adsSource;
    private String title;
    private String scheme;
    private List<String> images;

    @Override
    public String getType() {
        return "AdsTemplate";
    }

    public Life_ItemBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(Life_ItemBean itemBean) {
        this.itemBean = itemBean;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getAdsSource() {
        return adsSource;
    }

    public void setAdsSource(String adsSource) {
        this.adsSource = adsSource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
