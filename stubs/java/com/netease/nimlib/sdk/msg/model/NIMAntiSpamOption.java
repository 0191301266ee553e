package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public class NIMAntiSpamOption implements Serializable {
    public boolean enable = true;
    public String content;
    public String antiSpamConfigId;
}
