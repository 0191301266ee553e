/*
 * Local-square response: data gives a header image, city and district, a list of IconsBean
 * entries, a list of PoiTeam crews with a has_next paging flag, and a jump URL.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class SquareLocalInfoBean extends NetResponse {

    public SquareLocalInfo data;

    public static class SquareLocalInfo {

        public String head_img_url;

        public String city;

        public String district;

        public List<IconsBean> icons;

        public boolean has_next;
        
        public List<PoiTeam> crews;

        public String jump_url;
    }
    
    /**
     * Each icon pairs an int id and type with an image URL, a title and a target URL.
     */
    public static class IconsBean {
        public int id;
        public int type;
        public String icon_url;
        public String title;
        public String url;
    }
    
}
