package com.sina.weibo.sdk.api;

/**
 * Stand-in for the old Weibo share SDK: the text of a share.
 */
public class TextObject {
    public String text;
}
