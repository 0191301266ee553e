// Stand-in for Flexbox's JustifyContent (Flexbox 3 needs androidx): how a line's free space is shared.
package com.google.android.flexbox;

public final class JustifyContent {
    public static final int FLEX_START = 0;
    public static final int FLEX_END = 1;
    public static final int CENTER = 2;
    public static final int SPACE_BETWEEN = 3;
    public static final int SPACE_AROUND = 4;

    private JustifyContent() {
    }

    /** Start offset and gap of a line with the given free space and item count. */
    static float[] spacing(int justify, int free, int count) {
        if (free <= 0 || count == 0) return new float[]{0, 0};
        switch (justify) {
            case FLEX_END:
                return new float[]{free, 0};
            case CENTER:
                return new float[]{free / 2f, 0};
            case SPACE_BETWEEN:
                return count > 1 ? new float[]{0, free / (float) (count - 1)} : new float[]{0, 0};
            case SPACE_AROUND:
                return new float[]{free / (2f * count), free / (float) count};
            default:
                return new float[]{0, 0};
        }
    }
}
