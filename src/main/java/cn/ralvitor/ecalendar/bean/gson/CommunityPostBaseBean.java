/*
 * Shared fields of a community post: create and update timestamps, address and city text,
 * coordinates as strings, text content, and nested cover, image list, label and video beans, each
 * starting as an empty instance.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.ArrayList;
import java.util.List;

public class CommunityPostBaseBean {

    public long create_time;
    public long update_time;

    public String address = "";
    public String city = "";
    public String content = "";

    /**
     * Coordinates are kept as strings that default to empty, so callers must parse them and handle
     * an empty value.
     */
    public String lon = "";
    public String lat = "";

    /**
     * 封面
     */
    public CommunityPostCoverBean cover = new CommunityPostCoverBean();
    /**
     * 带图不带图
     */
    public List<CommunityPostCoverBean> images = new ArrayList<>();
    /**
     * 标签
     */
    public CommunityPostLabelBean label = new CommunityPostLabelBean();
    /**
     * 视频
     */
    public CommunityPostVideoBean video = new CommunityPostVideoBean();

}
