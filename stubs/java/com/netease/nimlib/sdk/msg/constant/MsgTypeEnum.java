package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public enum MsgTypeEnum { undef, text, image, audio, video, location, file, avchat, notification, tip, robot, custom }
