package cn.ralvitor.ecalendar.bean;

import java.io.Serializable;

/**
 * An image that the upload server took: its URL, and its size in pixels as text.
 */
public class UploadedImage implements Serializable {

  public String url = "";
  public String width = "";
  public String height = "";
}
