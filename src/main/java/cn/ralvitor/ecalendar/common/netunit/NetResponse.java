package cn.ralvitor.ecalendar.common.netunit;

import org.json.JSONObject;

/**
 * The envelope of every JSON answer of the app's server: status (1000 is success, 1004 an expired
 * session) and desc, the text to show. The beans of each call extend it with their data.
 */
public class NetResponse {

  public int status;
  public String desc;

  /** Reads status and desc; beans that parse by hand read their data after this. */
  public void json2Bean(JSONObject object) {
    if (object == null) {
      return;
    }
    status = object.optInt("status", status);
    desc = object.optString("desc", desc);
  }
}
