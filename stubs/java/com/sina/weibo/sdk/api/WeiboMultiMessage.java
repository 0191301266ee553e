package com.sina.weibo.sdk.api;

/**
 * Stand-in for the old Weibo share SDK: text and image of one share.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
