/*
 * Loads one Yandex preroll video ad while the user waits and passes it to the hosting context
 * through IForegroundLoader. loadYandexAd logs a request to Mediascope and App Center, arms a
 * 5-second timeout, and asks for blocks info. The blocks listener picks a random preroll block and
 * requests video ads for it. The video listener picks a random ad and creative and hands them,
 * packed by showBundle, to showYandexAd. Every outcome sets isAnswered, and each failure calls
 * adNotLoaded. params and logRequest live as long as the loader and are reused by each load.
 */
package com.valsarex.limeiptv.Advertising;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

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

public class YandexForegroundLoader {
    private static final String LOG_TAG = "lhd_ads_yandex_fnd_mgr";

    private static final String PARTNER_ID = "YANDEX_PARTNER_ID";

    /**
     * Key/value pairs for the Mediascope log, cleared and refilled before each request or answer
     * entry, so the two entries never mix.
     */
    private ArrayList <String[]> params;
    private BlocksInfo mBlocksInfo;
    private MediascopeRequest logRequest;

    private VideoAd videoAd;
    private Creative creative;
    private Context context;
    private IForegroundLoader activity;
    private String adsIdentity;
    /**
     * Each listener path sets this, and the delayed check reports adNotLoaded only while it is
     * still false.
     */
    private boolean isAnswered;
    /**
     * Made without a Looper argument, so it binds to the looper of the thread that constructs the
     * loader, and that thread must have one.
     */
    private Handler errorHandler = new Handler();

    public YandexForegroundLoader(Context context) {
        // The cast throws ClassCastException unless the context implements IForegroundLoader.
        this.activity = (IForegroundLoader)context;
        this.context = context;
        params = new ArrayList<>();
        logRequest = new MediascopeRequest(this.context);
    }

    /**
     * Sends the "no" answer event; the empty ad list, empty creatives and video failure paths call
     * it, but blocks-info failure and the no-preroll case do not.
     */
    private void badAnswerAppMetric(){
        EventAppCenter.centerTrack(
                new EventAppCenter.Builder()
                        .subject("Показ рекламного инвентаря - ответ")
                        .adsNumber(SettingsData.getInstance().getAdsNumber())
                        .adsName("yandex")
                        .adsSDK("yandex")
                        .adsAnswer("no")
                        .build()
        );
    }

    public void loadYandexAd(String adsIdentity){
        this.adsIdentity = adsIdentity;
        isAnswered = false;
        errorHandler.removeCallbacksAndMessages(null);

        if (params.size() > 0) params.clear();
        params.add(new String[] { "adsst", "request" });
        params.add(new String[] { "adstp", "yandex" });
        params.add(new String[] { "adsid", adsIdentity });
        params.add(new String[] { "adstm", Long.toString(System.currentTimeMillis()) });
        // Logs the request with adsst=request and the current time in milliseconds under adstm.
        logRequest.request(true, 0, 0, params);

        EventAppCenter.centerTrack(
                new EventAppCenter.Builder()
                        .subject("Показ рекламного инвентаря - запрос")
                        .adsNumber(SettingsData.getInstance().getAdsNumber())
                        .adsName("yandex")
                        .adsSDK("yandex")
                        .build()
        );
        // reports a failure if no answer arrives within 5 seconds
        errorHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each load clears isAnswered and the earlier load's timeout, so an answer to an
                // earlier load neither silences nor stands in for this one's timeout.
                if (!isAnswered && activity != null) activity.adNotLoaded();
            }
        }, 5000);
        // Starts step one, and its result arrives in mBlocksInfoRequestListener.
        YandexVideoAds.loadBlocksInfo(
                new BlocksInfoRequest.Builder(context, PARTNER_ID, mBlocksInfoRequestListener).build());
    }

    private final RequestListener<List<VideoAd>> mVideoAdRequestListener = new RequestListener<List<VideoAd>>() {
        @Override public void onSuccess(List<VideoAd> list) {
            // An empty list counts as an answer, so the timeout stays silent, and it is reported
            // once as not loaded.
            if (list.isEmpty()) {
                isAnswered = true;
                activity.adNotLoaded();
                badAnswerAppMetric();
                return;
            }
            Random random = new Random();
            // Uniform random pick: with 3 ads, nextInt(3) gives index 0, 1 or 2; creatives below
            // are picked the same way.
            videoAd = list.get(random.nextInt(list.size()));
            List<Creative> creatives = videoAd.getCreatives();
            if (creatives.isEmpty()) {
                isAnswered = true;
                activity.adNotLoaded();
                badAnswerAppMetric();
                return;
            }
            creative = creatives.get(random.nextInt(creatives.size()));
            // The blocks info saved in step one goes with the ad.
            activity.showYandexAd(showBundle(mBlocksInfo, videoAd, creative, adsIdentity));
            isAnswered = true;

            // Logs the answer with the same adsIdentity and a new timestamp, after the ad has been
            // handed over.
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
            isAnswered = true;
            badAnswerAppMetric();
            activity.adNotLoaded();
        }
    };

    private final RequestListener<BlocksInfo> mBlocksInfoRequestListener
            = new RequestListener<BlocksInfo>() {
        @Override public void onSuccess(BlocksInfo info) {
            // Kept so the success path of step two can put it into the show bundle.
            mBlocksInfo = info;
            List<Block> blocks = info.getBlocks();
            List<Block> prerollBlocks = new ArrayList<>();
            for (Block block : blocks) {
                // Only PREROLL blocks qualify; if there are none the load fails, with no "no"
                // answer event.
                if (block.getType() == Block.Type.PREROLL) {
                    prerollBlocks.add(block);
                }
            }
            if (prerollBlocks.isEmpty()) {
                isAnswered = true;
                activity.adNotLoaded();
                return;
            }

            // The chosen block id and the full blocks info form the video request, and
            // R.string.website_address fills two of its builder arguments.
            Block block = prerollBlocks.get(new Random().nextInt(prerollBlocks.size()));
            VideoAdRequest videoAdRequest = new VideoAdRequest.Builder(
                    context, info, mVideoAdRequestListener, context.getString(R.string.website_address), context.getString(R.string.website_address),
                    block.getId()
            ).build();
            YandexVideoAds.loadVideoAds(videoAdRequest);
        }

        // A failure here marks the request as answered, so the timeout stays silent.
        @Override public void onFailure(VideoAdError error) {
            isAnswered = true;
            activity.adNotLoaded();
        }
    };

    /**
     * The bundle that the handler of showYandexAd receives: everything needed to play the ad. The
     * skip time is 10.
     */
    public static Bundle showBundle(BlocksInfo blocksInfo, VideoAd videoAd, Creative creative, String adsIdentity) {
        Bundle bundle = new Bundle();
        // The skip-always flag is always true and the skip time always 10 whatever is passed; only
        // the three parcelables and adsIdentity vary.
        bundle.putBoolean("SKIP_ALWAYS_ENABLED_KEY", true);
        bundle.putInt("OUR_SKIP_TIME_KEY", 10);
        bundle.putParcelable("blocks_info_key", blocksInfo);
        bundle.putParcelable("video_ad_key", videoAd);
        bundle.putParcelable("creative_key", creative);
        bundle.putString("adsIdentity", adsIdentity);
        return bundle;
    }
}
