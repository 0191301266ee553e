package com.netease.nimlib.sdk.msg.model;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public enum QueryDirectionEnum { QUERY_OLD, QUERY_NEW }
