/*
 * Describes one recommended theme: name, id, image, sample contents, post count, description and
 * several int flags such as is_hot and is_new.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;

import java.util.List;

public class RecommendThemeData {
    /**
     * The explicit 0 matches the int default; is_city_circle is set the same way.
     */
    public int is_attention = 0;
    public String name;
    public int id;

    public int is_hot;

    public int is_new;

    public CycleItemBean.ImageBean image;
    public List<String> contents;
    public int is_default;
    public int is_city_circle = 0;

    public int post_count;

    public String desc;
}
