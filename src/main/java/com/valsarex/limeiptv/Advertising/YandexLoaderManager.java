/*
 * Fetches one Yandex preroll ad in the background through a single lazily created object and keeps
 * the chosen blocks info, video ad and creative for its getters. loadYandexAd stores the context
 * and identity and builds a new params list and MediascopeRequest. loadAd then logs the request
 * and asks for blocks info; the blocks listener picks a random preroll block, and the video
 * listener picks a random ad and creative. On success it sets adLoaded and calls
 * callback.adLoaded("yandex"), and every failure goes through onAdLoadFail. Unlike the foreground
 * loader, it arms no timeout.
 */
package com.valsarex.limeiptv.Advertising;

import android.content.Context;
import android.util.Log;

import com.valsarex.limeiptv.Analytics.EventAppCenter;
import com.valsarex.limeiptv.Analytics.MediascopeRequest;
import com.valsarex.limeiptv.Data.SettingsData;
import com.valsarex.limeiptv.R;
import com.yandex.mobile.ads.video.BlocksInfoRequest;
import com.yandex.mobile.ads.video.RequestListener;
import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.VideoAdRequest;
import com.yandex.mobile.ads.video.YandexVideoAds;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.blocksinfo.Block;
import com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// вся полезная информация о рекламном креативе хранится в этом классе.

public class YandexLoaderManager {
    private static final String LOG_TAG = "lhd_ads_yandex_back";

    private static final String PARTNER_ID = "YANDEX_PARTNER_ID";
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static YandexLoaderManager instance = null;

    /**
     * True from loadYandexAd until onAdLoadFail or the success path clears it.
     */
    private boolean isLoading;
    /**
     * Set true only once an ad and a creative are chosen, and cleared by onAdLoadFail; setAdLoaded
     * lets other code change it.
     */
    private boolean adLoaded;

    private String adsIdentity;

    public static YandexLoaderManager getInstance() {
        if (instance == null) instance = new YandexLoaderManager();
        return instance;
    }

    private Context           context;
    private Creative          creative;
    private BlocksInfo        mBlocksInfo;
    private VideoAd           videoAd;
    /**
     * Set only by setCallback, and a new load does not replace it.
     */
    private BackgroundAdCallback callback;

    private YandexLoaderManager() {
    }

    /**
     * Uses params and logRequest, which loadYandexAd creates just before calling this, so it must
     * not run before them.
     */
    private void loadAd() {
        if (params.size() > 0) params.clear();
        params.add(new String[] { "adsst", "request" });
        params.add(new String[] { "adstp", "yandex" });
        params.add(new String[] { "adsid", adsIdentity });
        params.add(new String[] { "adstm", Long.toString(System.currentTimeMillis()) });
        logRequest.request(true, 0, 0, params);

        EventAppCenter.centerTrack(
                new EventAppCenter.Builder()
                        .subject("Показ рекламного инвентаря - запрос")
                        .adsNumber(SettingsData.getInstance().getAdsNumber())
                        .adsName("yandex")
                        .adsSDK("yandex")
                        .build()
        );

        isLoading = true;
        Log.e(LOG_TAG, "Yandex старт загрузки в фоне");
        YandexVideoAds.loadBlocksInfo(
                new BlocksInfoRequest.Builder(context, PARTNER_ID, mBlocksInfoRequestListener).build());
    }

    /**
     * mBlocksInfo is replaced on each blocks-info success even when the video step then fails, so
     * read these getters together with isAdLoaded.
     */
    public BlocksInfo getBlocksInfo() {
        return mBlocksInfo;
    }

    public Creative getCreative() {
        return creative;
    }

    public VideoAd getVideoAd() {
        return videoAd;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Each call replaces the context, the params list and the MediascopeRequest and starts a new
     * load; nothing here blocks a second call while isLoading is true.
     */
    public void loadYandexAd(Context context, String adsIdentity) {
        this.isLoading = true;
        this.adsIdentity = adsIdentity;
        this.context = context;
        params = new ArrayList<>();
        logRequest = new MediascopeRequest(this.context);
        loadAd();
    }

    /**
     * The callback must be set through setCallback before any result arrives.
     */
    private void onAdLoadFail() {
        Log.e(LOG_TAG, "Yandex не загружен в фоне");
        // Both flags are cleared before the event and the callback, so a callback that checks them
        // sees the failed state.
        adLoaded = false;
        isLoading = false;

        EventAppCenter.centerTrack(
                new EventAppCenter.Builder()
                        .subject("Показ рекламного инвентаря - ответ")
                        .adsNumber(SettingsData.getInstance().getAdsNumber())
                        .adsName("yandex")
                        .adsSDK("yandex")
                        .adsAnswer("no")
                        .build()
        );

        callback.adNotLoaded();
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public void setCallback(BackgroundAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Declared here but created in loadYandexAd, so they stay null until the first load.
     */
    private ArrayList <String[]> params;
    private MediascopeRequest logRequest;

    private final RequestListener<List<VideoAd>> mVideoAdRequestListener = new RequestListener<List<VideoAd>>() {
        @Override public void onSuccess(List<VideoAd> list) {
            if (list.isEmpty()) {
                onAdLoadFail();
                return;
            }
            Random random = new Random();
            // videoAd is assigned before the creatives check, so on that failure getVideoAd
            // returns the new ad while creative keeps its earlier value.
            videoAd = list.get(random.nextInt(list.size()));
            List<Creative> creatives = videoAd.getCreatives();
            if (creatives.isEmpty()) {
                onAdLoadFail();
                return;
            }
            creative = creatives.get(random.nextInt(creatives.size()));

            // adLoaded becomes true before callback.adLoaded, but isLoading is cleared only after
            // it, so during that callback isLoading() still returns true.
            adLoaded = true;
            Log.e(LOG_TAG, "Yandex ЗАГРУЖЕН В ФОНЕ");
            callback.adLoaded("yandex");
            isLoading = false;

            // Logs the answer with the same adsIdentity and a new timestamp.
            if (params.size() > 0) params.clear();
            params.add(new String[] { "adsst", "answer" });
            params.add(new String[] { "adstp", "yandex" });
            params.add(new String[] { "adsid", adsIdentity });
            params.add(new String[] { "adstm", Long.toString(System.currentTimeMillis()) });
            logRequest.request(true, 0, 0, params);

            EventAppCenter.centerTrack(
                    new EventAppCenter.Builder()
                            .subject("Показ рекламного инвентаря - ответ")
                            .adsNumber(SettingsData.getInstance().getAdsNumber())
                            .adsName("yandex")
                            .adsSDK("yandex")
                            .adsAnswer("yes")
                            .build()
            );
        }

        @Override public void onFailure(VideoAdError error) {
            onAdLoadFail();
        }
    };

    private final RequestListener<BlocksInfo> mBlocksInfoRequestListener
            = new RequestListener<BlocksInfo>() {
        @Override public void onSuccess(BlocksInfo info) {
            mBlocksInfo = info;
            List<Block> blocks = info.getBlocks();
            List<Block> prerollBlocks = new ArrayList<>();
            for (Block block : blocks) {
                if (block.getType() == Block.Type.PREROLL) {
                    prerollBlocks.add(block);
                }
            }
            // With no PREROLL block, the load fails through onAdLoadFail, which also sends the
            // "no" answer event.
            if (prerollBlocks.isEmpty()) {
                onAdLoadFail();
                return;
            }

            // Picks the block at random; with 2 preroll blocks, nextInt(2) gives 0 or 1, and that
            // block's id goes into the video request.
            Block block = prerollBlocks.get(new Random().nextInt(prerollBlocks.size()));
            VideoAdRequest videoAdRequest = new VideoAdRequest.Builder(
                    context, info, mVideoAdRequestListener, context.getString(R.string.website_address), context.getString(R.string.website_address), block.getId()
            ).build();
            YandexVideoAds.loadVideoAds(videoAdRequest);
        }

        @Override public void onFailure(VideoAdError error) {
            onAdLoadFail();
        }
    };
}
