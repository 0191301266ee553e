package cn.fenvilix.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetParams {
  int paramsNumbers = 0;
  private StringBuffer result = new StringBuffer();

  public void addParam(String key, String value) {
    if (paramsNumbers != 0) {
      result.append("&");
    }
    try {
      result.append(key + "=" + URLEncoder.encode(value, "utf-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    paramsNumbers++;
  }

  public String getParamsAsString() {
    return result.toString();
  }
}
