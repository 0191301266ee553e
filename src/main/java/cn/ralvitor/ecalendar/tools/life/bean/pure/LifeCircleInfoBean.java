/*
 * Network response for a circle, holding a count, id, name and image list; data and images are
 * created up front so both start non-null.
 */
package cn.ralvitor.ecalendar.tools.life.bean.pure;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;

public class LifeCircleInfoBean extends NetResponse{
    public Data data = new Data();

    public static class Data{
        public int count;
        public int id;
        public String name;
        public ArrayList<Image> images = new ArrayList<Image>();
    }

    public static class Image{
        public String image;
    }
}
