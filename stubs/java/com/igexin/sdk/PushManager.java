package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK (a push service that no registry serves). No push service runs
 * here, so there is no client id (null); the alias and tags that the app binds are kept in memory
 * and the feedback calls are accepted and dropped.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String alias;
    private Tag[] tags = new Tag[0];

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        return null;
    }

    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    public String getAlias() {
        return alias;
    }

    /** Returns 0, the SDK's code for tags that were accepted. */
    public int setTag(Context context, Tag[] tags, String sn) {
        this.tags = tags == null ? new Tag[0] : tags.clone();
        return 0;
    }

    public Tag[] getTags() {
        return tags.clone();
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return true;
    }
}
