package cn.fenvilix.sdk;

/**
 * The newest ad engine that the SDK's server offers: its id, version code and download address.
 */
public class LastDexBean {
    public int id;
    public int vercode;
    public String fileUrl;
}
