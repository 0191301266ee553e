package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 */
public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String displayName;
    protected String extension;
    /** The local path stands for the file's address too: nothing is uploaded. */
    protected String url;

    public FileAttachment() {
    }

    public FileAttachment(File file, String displayName) {
        setPath(file.getPath());
        size = file.length();
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        this.url = path == null ? null : new File(path).toURI().toString();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        this.extension = dot < 0 ? null : path.substring(dot + 1);
    }

    public String getThumbPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExtension() {
        return extension;
    }

    protected void save(JSONObject object) throws JSONException {
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            object.put("path", path);
            object.put("size", size);
            object.put("name", displayName);
            object.put("url", url);
            object.put("ext", extension);
            save(object);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
