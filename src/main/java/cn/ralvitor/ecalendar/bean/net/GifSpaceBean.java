package cn.ralvitor.ecalendar.bean.net;

/**
 * 功能：gif功能广场列表实体类
 */

public class GifSpaceBean {

    /**
     * All strings default to empty; width and height default to zero.
     */
    public String text = "";
    public String main = "";
    public String thumb = "";
    public String gif_thumb = "";
    public String copyright = "";
    public String is_animated = "";
    public int width;
    public int height;
}
