// Stand-in for Yandex mobile ads, legacy video API (com.yandex.mobile.ads.video.YandexVideoAds).
// Touches no network: each load answers on the main looper, later. Blocks info for a partner id
// holds one preroll and one midroll block; a video-ad request for one of those blocks gets one ad
// with one creative, whose media file is a 12 s HLS stream of the server stand-in (the system
// property stub.server.url, set by the running StubServer; else its default address). A request
// without a partner id, for an unknown block or without its page references fails with a
// VideoAdError.
package com.yandex.mobile.ads.video;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.MediaFile;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.blocksinfo.Block;
import com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YandexVideoAds {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private YandexVideoAds() {
    }

    public static void loadBlocksInfo(final BlocksInfoRequest request) {
        mainHandler.post(() -> {
            if (request.context == null || TextUtils.isEmpty(request.partnerId)) {
                request.listener.onFailure(new VideoAdError("Invalid partner id: " + request.partnerId));
                return;
            }
            List<Block> blocks = new ArrayList<>();
            blocks.add(new Block(request.partnerId + "-1", Block.Type.PREROLL));
            blocks.add(new Block(request.partnerId + "-2", Block.Type.MIDROLL));
            request.listener.onSuccess(new BlocksInfo(request.partnerId, blocks));
        });
    }

    public static void loadVideoAds(final VideoAdRequest request) {
        mainHandler.post(() -> {
            Block block = null;
            if (request.blocksInfo != null) {
                for (Block b : request.blocksInfo.getBlocks()) {
                    if (b.getId().equals(request.blockId)) block = b;
                }
            }
            if (request.context == null || block == null) {
                request.listener.onFailure(new VideoAdError("Unknown block id: " + request.blockId));
            } else if (TextUtils.isEmpty(request.targetRef) || TextUtils.isEmpty(request.pageRef)) {
                request.listener.onFailure(new VideoAdError("Target and page references are required"));
            } else {
                String media = System.getProperty("stub.server.url", "http://127.0.0.1:8090/") + "hls/v0/ad.m3u8";
                Creative creative = new Creative(block.getId() + "-creative-1", Collections.singletonList(new MediaFile(media)));
                request.listener.onSuccess(Collections.singletonList(
                        new VideoAd(Collections.singletonList(creative))));
            }
        });
    }
}
