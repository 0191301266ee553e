/*
 * Maps a video source label to an integer code, with 0 as the unknown fallback.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.text.TextUtils;

public enum VideoOrigin {
    UN_KNOW(0, "未知"),
    LI_VIDEO(1, "livideo"),
    HT_VIDEO(2, "htvideo"),
    MG_VIDEO(3, "mgtvvideo");

    public int code;
    public String label;

    VideoOrigin(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Lowercases the label and compares it with the three known labels; empty or unmatched input
     * gives 0. For example, "LIVIDEO" gives 1 and "mgtvvideo" gives 3.
     */
    public static int parseCode(String element) {
        if (TextUtils.isEmpty(element)) {
            return UN_KNOW.code;
        }
        element = element.toLowerCase();
        if (TextUtils.equals(element, LI_VIDEO.label)) {
            return LI_VIDEO.code;
        } else if (TextUtils.equals(element, HT_VIDEO.label)) {
            return HT_VIDEO.code;
        } else if (TextUtils.equals(element, MG_VIDEO.label)) {
            return MG_VIDEO.code;
        } else {
            return UN_KNOW.code;
        }
    }
}
