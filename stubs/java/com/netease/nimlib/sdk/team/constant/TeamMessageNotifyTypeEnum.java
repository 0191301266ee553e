package com.netease.nimlib.sdk.team.constant;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public enum TeamMessageNotifyTypeEnum { All, Manager, Mute }
