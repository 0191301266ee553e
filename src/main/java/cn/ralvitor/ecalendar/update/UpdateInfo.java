package cn.ralvitor.ecalendar.update;

/**
 * The server's answer about the latest version, as UpdateChecker reads it from the XML reply.
 * status 1000 is a good answer; versionCode 0 means none was given.
 */
public class UpdateInfo {
    public int status;
    public int versionCode;
    public String versionName = "";
    public String versionDesc = "";
    public String url = "";
    public String md5 = "";
    public int minVersionCode;
    public String title = "";
    public String buttonText = "";
}
