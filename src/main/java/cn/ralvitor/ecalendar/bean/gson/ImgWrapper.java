package cn.ralvitor.ecalendar.bean.gson;

import java.io.Serializable;

/**
 * One image of a share: its URL and size in pixels.
 */
public class ImgWrapper implements Serializable {

    public String img;
    public int width;
    public int height;

    public ImgWrapper(String img, int width, int height) {
        this.img = img;
        this.width = width;
        this.height = height;
    }
}
