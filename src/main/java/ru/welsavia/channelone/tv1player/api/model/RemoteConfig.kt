/*
 * Holds the remote player configuration that Gson fills from the JSON keys named in each
 * SerializedName, with every raw field nullable. Private raw values are exposed through computed
 * getters that supply defaults and convert seconds to milliseconds, so callers of those getters
 * never see null. Each getter recomputes its value on every access, and nothing is cached.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.player.model.VideoType

data class RemoteConfig(
    @SerializedName("api_version")
    val version: String?,
    @SerializedName("player_title")
    val title: String?,
    @SerializedName("streams_api_url")
    val apiUrl: String?,
    @SerializedName("ads_api_url")
    val apiAdUrl: String?,
    @SerializedName("hls_session_url")
    val hlsSessionUrl: String?,
    @SerializedName("streams_api_format")
    val apiFormat: ApiFormat?,
    @SerializedName("pauseroll_delay_sec")
    val pauseRollDelaySec: Int?,
    @SerializedName("drm_license_server_url")
    val apiSecureUrl: String?,
    @SerializedName("enable_ad_injections")
    private val _usingAdInjections: Boolean?,
    @SerializedName("ad_injections_url")
    val adInjectionScheduleUrl: String?,
    @SerializedName("ad_injections_refresh_sec")
    private val _scheduleRefreshPeriodSec: Int?,
    @SerializedName("auto_playback_after_resume")
    private val _autoPlaybackAfterResume: Boolean?,
    @SerializedName("connect_timeout_sec")
    private val _connectTimeoutSec: Int?,
    @SerializedName("read_timeout_sec")
    private val _readTimeoutSec: Int?,
    @SerializedName("ad_send_cookies")
    private val _adSendCookies: Boolean?,
    @SerializedName("adfox_getid_url")
    val adfoxGetIdUrl: String?,
    @SerializedName("net_useragent")
    val userAgent: String?,
    @SerializedName("show_debug_info")
    private val _showDebugInfo: Boolean?,
    @SerializedName("tracking")
    val tracking: Tracking?,
    @SerializedName("src_order")
    private val _configSourceOrder: List<String>?,
    @SerializedName("one_url_play_tries")
    private val _oneUrlPlayTries: Int?,
    @SerializedName("restrictions_api_url")
    private val _restrictionsApiUrl: String?,
    @SerializedName("restrictions_replacement_url")
    private val _restrictionsReplacementUrl: String?,
    @SerializedName("restrictions_period_sec")
    private val _restrictionsRefreshPeriodSec: Long?,
) {

    // Only versions beginning with "1." count as actual, so a null version or "2.0" gives false.
    val isActual: Boolean
        get() = version?.startsWith("1.") ?: false

    // With no value configured, a single attempt per URL is allowed.
    val maxTriesForOneUrl: Int
        get() = _oneUrlPlayTries ?: 1

    val isShowDebugInfo: Boolean
        get() = _showDebugInfo ?: false

    // Seconds become milliseconds, so 5 gives 5000, and a missing value gives 0.
    val pauseRollDelay: Int
        get() = (pauseRollDelaySec ?: 0) * 1000

    val srcOrder: List<VideoType>
        get() = sourceOrder

    val isUsingAdInjections: Boolean
        get() = _usingAdInjections ?: false

    val scheduleRefreshPeriod: Int
        get() = (_scheduleRefreshPeriodSec ?: 0) * 1000

    val isAutoPlaybackAfterResume: Boolean
        get() = _autoPlaybackAfterResume ?: false

    // A missing timeout yields 0 rather than a positive default, in the same way as the read
    // timeout below.
    val connectTimeout: Int
        get() = (_connectTimeoutSec ?: 0) * 1000

    val readTimeout: Int
        get() = (_readTimeoutSec ?: 0) * 1000

    val isAdSendCookies: Boolean
        get() = _adSendCookies ?: false

    // Missing URLs come back as empty strings instead of null.
    val restrictionsApiUrl: String
        get() = _restrictionsApiUrl.orEmpty()

    val restrictionsReplacementUrl: String
        get() = _restrictionsReplacementUrl.orEmpty()

    // Unlike the other periods, a missing value defaults to 60 seconds, which is 60000 ms.
    val restrictionsRefreshPeriod: Long
        get() = (_restrictionsRefreshPeriodSec ?: 60L) * 1000

    // Used when the config gives no usable order: MPDP first, then MPD, then HLS.
    private val defaultSourceOrder: List<VideoType>
        get() = listOf(VideoType.MPDP, VideoType.MPD, VideoType.HLS)

    // A null or empty list falls back to the default order. Otherwise each entry is matched
    // case-insensitively, so ["hls","Mpd","x"] gives [HLS, MPD, UNKNOWN]. Unknown names and
    // duplicates are kept, so the result has the same length as the configured list.
    private val sourceOrder: List<VideoType>
        get() = _configSourceOrder
            ?.takeIf { it.isNotEmpty() }
            ?.map {
                when {
                    it.equals(VideoType.MPDP.name, ignoreCase = true) -> VideoType.MPDP
                    it.equals(VideoType.MPD.name, ignoreCase = true) -> VideoType.MPD
                    it.equals(VideoType.HLS.name, ignoreCase = true) -> VideoType.HLS
                    else -> VideoType.UNKNOWN
                }
            } ?: defaultSourceOrder
}
