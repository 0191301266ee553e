package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.bean.UploadedImage;

/**
 * One picture of a question or an answer, as the server keeps it: its address and its size in
 * pixels (0 when unknown).
 */
public class ImageBean {
    public String url = "";
    public int width;
    public int height;

    /** Takes the address and size of a picture that was just uploaded. */
    public void setUploadImage(UploadedImage image) {
        url = image.url;
        width = parse(image.width);
        height = parse(image.height);
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
