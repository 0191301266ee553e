// Stand-in for Flexbox's FlexDirection (Flexbox 3 needs androidx, this app uses the support library):
// the direction values its callers pass. The stand-in lays out rows only.
package com.google.android.flexbox;

public final class FlexDirection {
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
