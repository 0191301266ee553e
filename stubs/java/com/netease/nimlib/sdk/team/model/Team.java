package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

import java.io.Serializable;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public interface Team extends Serializable {
    String getId();

    boolean isMyTeam();

    TeamMessageNotifyTypeEnum getMessageNotifyType();
}
