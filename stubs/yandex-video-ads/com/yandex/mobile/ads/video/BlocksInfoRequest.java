// Stand-in for Yandex mobile ads, legacy video API (com.yandex.mobile.ads.video.BlocksInfoRequest).
package com.yandex.mobile.ads.video;

import android.content.Context;

import com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo;

public class BlocksInfoRequest {
    final Context context;
    final String partnerId;
    final RequestListener<BlocksInfo> listener;

    private BlocksInfoRequest(Builder builder) {
        context = builder.context;
        partnerId = builder.partnerId;
        listener = builder.listener;
    }

    public static class Builder {
        private final Context context;
        private final String partnerId;
        private final RequestListener<BlocksInfo> listener;

        public Builder(Context context, String partnerId, RequestListener<BlocksInfo> listener) {
            this.context = context;
            this.partnerId = partnerId;
            this.listener = listener;
        }

        public BlocksInfoRequest build() {
            return new BlocksInfoRequest(this);
        }
    }
}
