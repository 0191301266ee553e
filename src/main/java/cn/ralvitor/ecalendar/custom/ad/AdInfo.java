package cn.ralvitor.ecalendar.custom.ad;

import java.util.ArrayList;

/**
 * An app ad's download: the app's package name and the addresses that are told when its download
 * and install start and succeed.
 */
public class AdInfo {
    public String packageName;
    public ArrayList<String> downloadStartTracks;
    public ArrayList<String> downloadSuccessTracks;
    public ArrayList<String> installStartTracks;
    public ArrayList<String> installSuccessTracks;
}
