// Stand-in for Yandex mobile ads, legacy video API (com.yandex.mobile.ads.video.models.ad.MediaFile).
package com.yandex.mobile.ads.video.models.ad;

public class MediaFile {
    private final String uri;

    public MediaFile(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
