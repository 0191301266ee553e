package cn.ralvitor.ecalendar.common.netunit;

/**
 * The envelope of every JSON answer of the app's server: status (1000 is success, 1004 an expired
 * session) and desc, the text to show. The beans of each call extend it with their data.
 */
public class NetResponse {

  public int status;
  public String desc;
}
