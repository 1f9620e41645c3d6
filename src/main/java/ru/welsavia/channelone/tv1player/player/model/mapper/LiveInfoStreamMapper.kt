/*
 * Turns the API's stream list, session and advert answer into one LiveStreamInfo. map checks its
 * inputs, then builds the HLS, MPDP and MPD URL lists through helpers that branch on ApiFormat. It
 * builds the pre-, mid- and pause-roll lists through three advert helpers that share one fallback
 * rule. The session token is appended to each non-empty CHANNEL_ONE URL and to CTC HLS URLs, while
 * CTC MPD and MPDP entries pass through unchanged. Failures surface as exceptions: a missing
 * format or list, a missing token, or no stream URLs at all.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.ApiFormat
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.exceptions.TokenInfoException
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.util.Loggi

internal object LiveInfoStreamMapper {

    /**
     * A null list gives an empty list, and each entry goes through createUrlWithToken, so a
     * missing token throws as soon as the list has one entry.
     */
    private fun applySession(urls: List<String>?,
                             session: String?): List<String> {
        return urls?.map { createUrlWithToken(it, session) } ?: mutableListOf()
    }

    /**
     * The token check runs before the URL check, so a null or empty token throws even when the URL
     * is missing; a missing URL then yields an empty string. The token is added as the s query
     * parameter: live.m3u8 with token abc becomes live.m3u8?s=abc, and live.m3u8?q=1 becomes
     * live.m3u8?q=1&s=abc.
     */
    private fun createUrlWithToken(url: String?,
                                   token: String?): String {

        if (token.isNullOrEmpty()) {
            throw TokenInfoException("Session token is null or empty")
        }
        if (url.isNullOrEmpty()) {
            return ""
        }
        return if (url.contains("?")) {
            "$url&s=$token"
        } else {
            "$url?s=$token"
        }
    }

    /**
     * CHANNEL_ONE reads the hls field of each item and keeps an empty string for null items or
     * fields; CTC reads the top-level hls list; any other format gives an empty list.
     */
    private fun processHlsPlayList(apiFormat: ApiFormat,
                                   liveStreamList: LiveStreamList,
                                   session: String?): List<String> {
        val urls = ArrayList<String>()

        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                (liveStreamList.items?.asList() ?: ArrayList()).forEach { item ->
                    urls.add(createUrlWithToken(item?.hls, session))
                }
            }
            ApiFormat.CTC -> {
                val hls = liveStreamList.hls ?: ArrayList()
                return applySession(hls, session)
            }
            else -> {
            }
        }
        return urls
    }

    /**
     * The list under adList wins; if it is null, a single top-level midRollUrl becomes a
     * one-element list, and otherwise the result is empty. The pause- and pre-roll helpers follow
     * the same rule.
     */
    private fun processMidRollUrl(streamBody: AdvertStream?): List<String> {
        if (streamBody?.adList?.midRollUrl != null) {
            return streamBody.adList.midRollUrl
        }
        return if (streamBody?.midRollUrl != null) {
            val result = ArrayList<String>(1)
            streamBody.midRollUrl?.let { it1 -> result.add(it1) }
            result
        } else ArrayList(0)
    }

    private fun processMpdPlayList(apiFormat: ApiFormat,
                                   liveStreamList: LiveStreamList,
                                   session: String?): List<String> {
        val urls = ArrayList<String>()
        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                (liveStreamList.items?.asList() ?: ArrayList()).forEach { item ->
                    urls.add(createUrlWithToken(item?.mpd, session))
                }
            }
            // CTC MPD entries get no session token, and null entries become empty strings.
            ApiFormat.CTC -> {
                (liveStreamList.mpd ?: ArrayList()).forEach { item ->
                    urls.add(item ?: "")
                }
            }
            else -> {
            }
        }
        return urls
    }

    private fun processMpdpPlayList(apiFormat: ApiFormat,
                                    liveStreamList: LiveStreamList,
                                    session: String?): List<String> {
        val urls = ArrayList<String>()

        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                (liveStreamList.items?.asList() ?: ArrayList()).forEach { item ->
                    urls.add(createUrlWithToken(item?.mpdp, session))
                }
            }
            ApiFormat.CTC -> {
                (liveStreamList.mpdp ?: ArrayList()).forEach { item ->
                    urls.add(item ?: "")
                }
            }
            else -> {
            }
        }
        return urls
    }

    private fun processPauseRollUrl(streamBody: AdvertStream?): List<String> {
        if (streamBody?.adList?.pauseRollUrl != null) {
            return streamBody.adList.pauseRollUrl
        }
        return if (streamBody?.pauseRollUrl != null) {
            val result = ArrayList<String>(1)
            streamBody.pauseRollUrl?.let { it1 -> result.add(it1) }
            result
        } else ArrayList(0)
    }

    private fun processPreRollUrl(streamBody: AdvertStream?): List<String> {
        if (streamBody?.adList?.preRollUrl != null) {
            return streamBody.adList.preRollUrl
        }
        return if (streamBody?.preRollUrl != null) {
            val result = ArrayList<String>(1)
            streamBody.preRollUrl?.let { it1 -> result.add(it1) }
            result
        } else ArrayList(0)
    }

    /**
     * A null format or stream list fails at once with StreamFormatInfoException. A null session
     * only fails later, once a URL needs a token.
     */
    fun map(apiFormat: ApiFormat?,
            session: LiveStreamSession?,
            liveStreamList: LiveStreamList?,
            advertStream: AdvertStream?): LiveStreamInfo {
        if (apiFormat == null || liveStreamList == null) {
            throw StreamFormatInfoException("Unknown api format or empty live stream list")
        }

        val sessionToken = session?.session

        // HLS is processed first, so with a missing token a CHANNEL_ONE list with any item, or a
        // non-empty CTC hls list, throws TokenInfoException here.
        val hlsUrls = processHlsPlayList(apiFormat, liveStreamList, sessionToken)

        val mpdpUrls = processMpdpPlayList(apiFormat, liveStreamList, sessionToken)

        val mpdUrls = processMpdPlayList(apiFormat, liveStreamList, sessionToken)

        // The check looks at list sizes, so a list holding only empty strings passes. Formats
        // other than CHANNEL_ONE and CTC leave all three lists empty and end here.
        if (hlsUrls.isEmpty() && mpdpUrls.isEmpty() && mpdUrls.isEmpty()) {
            throw EmptyUrlsQueueException("Config is have no stream url")
        }

        val geo = liveStreamList.geo ?: ""
        val country = liveStreamList.country ?: ""
        val preRollUrl = processPreRollUrl(advertStream)

        val midRollUrl = processMidRollUrl(advertStream)

        val pauseRollUrl = processPauseRollUrl(advertStream)

        // The constructor takes country before geo and mpd before mpdp, not in the order they are
        // computed. The result is logged at warning level before it is returned.
        LiveStreamInfo(country, geo, hlsUrls, mpdUrls, mpdpUrls, preRollUrl, pauseRollUrl, midRollUrl).also {
            Loggi.w(it.toString())
            return it
        }

    }
}
