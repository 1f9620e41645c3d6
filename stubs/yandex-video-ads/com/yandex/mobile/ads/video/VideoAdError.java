// Stand-in for Yandex mobile ads, legacy video API (com.yandex.mobile.ads.video.VideoAdError).
package com.yandex.mobile.ads.video;

public class VideoAdError {
    private final String description;

    VideoAdError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "VideoAdError: " + description;
    }
}
