// Stand-in for Yandex mobile ads, legacy video API (com.yandex.mobile.ads.video.VideoAdRequest).
package com.yandex.mobile.ads.video;

import android.content.Context;

import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo;

import java.util.List;

public class VideoAdRequest {
    final Context context;
    final BlocksInfo blocksInfo;
    final RequestListener<List<VideoAd>> listener;
    final String targetRef;
    final String pageRef;
    final String blockId;

    private VideoAdRequest(Builder builder) {
        context = builder.context;
        blocksInfo = builder.blocksInfo;
        listener = builder.listener;
        targetRef = builder.targetRef;
        pageRef = builder.pageRef;
        blockId = builder.blockId;
    }

    public static class Builder {
        private final Context context;
        private final BlocksInfo blocksInfo;
        private final RequestListener<List<VideoAd>> listener;
        private final String targetRef;
        private final String pageRef;
        private final String blockId;

        public Builder(Context context, BlocksInfo blocksInfo, RequestListener<List<VideoAd>> listener,
                       String targetRef, String pageRef, String blockId) {
            this.context = context;
            this.blocksInfo = blocksInfo;
            this.listener = listener;
            this.targetRef = targetRef;
            this.pageRef = pageRef;
            this.blockId = blockId;
        }

        public VideoAdRequest build() {
            return new VideoAdRequest(this);
        }
    }
}
