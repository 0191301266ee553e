package cn.ralvitor.ecalendar.shortvideo.model;

import cn.ralvitor.ecalendar.bean.DetailsBean;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

/**
 * The video that a short-video page shows: its feed item and, once loaded, its details. The ids
 * and the title come from the feed item and are 0 or empty while there is none.
 */
public class VideoDataHolder {
    private DetailsBean detailsBean;
    private Life_ItemBean itemBean;

    public DetailsBean getDetailsBean() {
        return detailsBean;
    }

    public void setDetailsBean(DetailsBean detailsBean) {
        this.detailsBean = detailsBean;
    }

    public Life_ItemBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(Life_ItemBean itemBean) {
        this.itemBean = itemBean;
    }

    public long getVideoId() {
        return itemBean == null ? 0 : itemBean.itemId;
    }

    public long getPostId() {
        return itemBean == null ? 0 : itemBean.postId;
    }

    public long getTid() {
        return itemBean == null ? 0 : itemBean.postId;
    }

    public String getTitle() {
        return itemBean == null ? "" : itemBean.title;
    }

    /**
     * The recommendation trace sent back with the play stats. The feed's items carry none, so it
     * is empty.
     */
    public String getTrace() {
        return "";
    }

    /**
     * Whether the video's chat room is a mixed room (room type 2). The feed's items carry no such
     * flag, so every room is a plain one.
     */
    public boolean isMixRoom() {
        return false;
    }
}
