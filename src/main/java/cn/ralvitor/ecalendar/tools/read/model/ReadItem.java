/*
 * Plain holder for value, extra and label strings, each empty by default, plus three type-name
 * constants.
 */
package cn.ralvitor.ecalendar.tools.read.model;

public class ReadItem {
    public String value = "";
    public String extra = "";
    public String label = "";

    public static final String TYPE_POST = "post";
    public static final String TYPE_WEBVIEW = "webview";
    public static final String TYPE_NOVEL_VIEW = "novelView";
}
