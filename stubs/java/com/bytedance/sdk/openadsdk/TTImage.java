// Stand-in for Pangle (ByteDance ad SDK) com.bytedance.sdk.openadsdk.TTImage: an ad image.
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final String imageUrl;

    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
