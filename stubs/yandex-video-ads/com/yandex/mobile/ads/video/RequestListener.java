// Stand-in for Yandex mobile ads, legacy video API (com.yandex.mobile.ads.video.RequestListener),
// which is not served here.
package com.yandex.mobile.ads.video;

public interface RequestListener<T> {
    void onSuccess(T result);

    void onFailure(VideoAdError error);
}
