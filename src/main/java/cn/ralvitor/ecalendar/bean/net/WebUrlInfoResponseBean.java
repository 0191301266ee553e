/*
 * Holds preview data for a web link: title, image, URL, a has_video flag and share images, all
 * defaulting to empty or false.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.bean.gson.ImgWrapper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class WebUrlInfoResponseBean extends NetResponse {
    public Data data = new Data();
    public static class Data{
        public String ext_title="";
        public String ext_image = "";
        public String ext_url="";
        public boolean has_video = false;
        public ArrayList<ImgWrapper> share_imgs = new ArrayList<>();
    }
}
