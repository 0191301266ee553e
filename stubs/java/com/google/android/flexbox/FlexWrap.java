// Stand-in for Flexbox's FlexWrap (Flexbox 3 needs androidx): whether items go on one line or wrap.
package com.google.android.flexbox;

public final class FlexWrap {
    public static final int NOWRAP = 0;
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
