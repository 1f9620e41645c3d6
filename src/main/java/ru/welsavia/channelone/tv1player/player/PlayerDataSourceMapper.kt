/*
 * Assembles PlayerDataSource objects for live and on-demand playback from the player
 * configuration, the chosen source, DRM data and ad URL lists. The live path first derives
 * restrictions API settings and builds a Retrofit client with the configured timeouts. It uses
 * both to create an ad injection repository and, only when those settings are valid, a
 * restrictions repository. The on-demand path reads the video id, saved playback position and
 * post- and pause-roll URLs from the current item and leaves out the repositories. Every ad list
 * passes through prepareAdUrls before it is stored.
 */
package ru.welsavia.channelone.tv1player.player

import kotlin.jvm.JvmStatic

import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.VitrinaTVPlayerApplication
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

internal object PlayerDataSourceMapper {

    @JvmStatic
    fun mapDataToLivePlayerDataSource(
        liveStreamInfoResolver: LiveStreamInfoResolver,
        sourceInfo: SourceInfo,
        drmInfo: DrmInfo?,
        playerConfiguration: PlayerConfiguration,
        videoTrackerType: Int,
        isAutoPlaybackMainVideo: Boolean,
        preRollUrls: List<String>?,
        geoInfo: GeoInfo?
    ): PlayerDataSource {
        // Computed once because it both gates the restrictions repository and is passed into the
        // result.
        val restrictionsApiInfo = mapRestrictionsApiInfo(playerConfiguration)

        val retrofitClient = RetrofitOkHttpClient.getClient(
            VitrinaTVPlayerApplication.getInstance(),
            playerConfiguration.connectTimeout.toLong(), playerConfiguration.readTimeout.toLong()
        )

        // The arguments are positional. Where the on-demand path puts the item's video id, the
        // live path puts 0. The live path also passes an empty playback position and null in the
        // post-roll slot. It puts the resolver's mid-roll URLs in the slot the on-demand path
        // leaves null.
        return PlayerDataSource(
            sourceInfo,
            drmInfo,
            0,
            playerConfiguration.videoTitle ?: "",
            videoTrackerType,
            PlaybackPosition.getEmptyPlaybackPosition(),
            isAutoPlaybackMainVideo,
            playerConfiguration.isAutoPlaybackAfterResume,
            playerConfiguration.pauseRollDelay,
            prepareAdUrls(preRollUrls),
            null,
            prepareAdUrls(liveStreamInfoResolver.pauseRollUrls),
            prepareAdUrls(liveStreamInfoResolver.midRollUrls),
            playerConfiguration.isUsingAdInjections,
            playerConfiguration.isAdSendCookies,
            playerConfiguration.adfoxGetIdUrl ?: "",
            getAdvertInjectionsRepository(retrofitClient, playerConfiguration),
            getRestrictionsRepository(retrofitClient, restrictionsApiInfo),
            playerConfiguration.scheduleRefreshPeriod,
            geoInfo ?: GeoInfo.createEmptyGeoInfo(),
            restrictionsApiInfo
        )
    }

    @JvmStatic
    fun mapDataToVodPlayerDataSource(
        sourceInfo: SourceInfo,
        drmInfo: DrmInfo?,
        playerConfiguration: PlayerConfiguration,
        videoTrackerType: Int,
        isAutoPlaybackMainVideo: Boolean,
        preRollUrls: List<String>?
    ): PlayerDataSource {
        // Passes sixteen arguments against the live path's twenty-one, with false in the ad
        // injections slot. No repositories, schedule period, geo data or restrictions settings are
        // supplied.
        return PlayerDataSource(
            sourceInfo,
            drmInfo,
            playerConfiguration.currentItem.getmVideoId(),
            playerConfiguration.videoTitle ?: "",
            videoTrackerType,
            playerConfiguration.playbackPosition ?: PlaybackPosition.getEmptyPlaybackPosition(),
            isAutoPlaybackMainVideo,
            playerConfiguration.isAutoPlaybackAfterResume,
            playerConfiguration.pauseRollDelay,
            prepareAdUrls(preRollUrls),
            prepareAdUrls(playerConfiguration.currentItem.getmPostRollUrl()),
            prepareAdUrls(playerConfiguration.currentItem.getmPauseRollUrl()),
            null,
            false,
            playerConfiguration.isAdSendCookies,
            playerConfiguration.adfoxGetIdUrl ?: ""
        )
    }

    private fun getAdvertInjectionsRepository(
        retrofitClient: Retrofit,
        playerConfiguration: PlayerConfiguration
    ): AdvertInjectionsRepository {
        return AdvertInjectionsRepository.createInstance(retrofitClient, playerConfiguration.adInjectionScheduleUrl)
    }

    private fun getRestrictionsRepository(
        retrofitClient: Retrofit,
        restrictionsApiInfo: RestrictionsApiInfo
    ): RestrictionsRepository? {
        // A null repository is what RestrictionsResolver treats as no fetching and no
        // rescheduling.
        return if (restrictionsApiInfo.isValid) {
            RestrictionsRepository.createInstance(retrofitClient, restrictionsApiInfo.restrictionsApiUrl)
        } else {
            null
        }
    }

    /**
     * Each missing value falls back: URLs become empty strings and the refresh period becomes 60 *
     * 1000 = 60000.
     */
    private fun mapRestrictionsApiInfo(playerConfiguration: PlayerConfiguration?): RestrictionsApiInfo {
        return RestrictionsApiInfo(
            restrictionsApiUrl = playerConfiguration?.restrictionsApiUrl ?: "",
            restrictionsReplacementUrl = playerConfiguration?.restrictionsReplacementUrl ?: "",
            restrictionsRefreshPeriod = playerConfiguration?.restrictionsRefreshPeriod ?: 60 * 1000L
        )
    }

    /**
     * Null or empty input yields null rather than an empty list. Null entries are dropped and each
     * URL has the eid3 placeholder key replaced, so a list holding only nulls comes back empty,
     * not null.
     */
    private fun prepareAdUrls(adUrls: List<String?>?): List<String>? {
        if (adUrls.isNullOrEmpty()) return null

        return adUrls.mapNotNull { adUrl ->
            adUrl?.replace(Mustache.ADFOX_EID3.mustacheKey, Mustache.eid3)
        }
    }
}
