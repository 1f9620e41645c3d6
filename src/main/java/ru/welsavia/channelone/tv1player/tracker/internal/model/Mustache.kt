/*
 * Defines the placeholder tokens that tracking URLs may contain, and the device and app values
 * that fill many of them. Each constant carries the literal text to search for. The companion
 * getters compute a fresh value on every read, from build properties, the time zone, the clock,
 * random generators and helper singletons. MustacheResolver reads these getters, and
 * MustacheContainer keys its event data by the constants. UNKNOWN_MUSTACHE is different: its key
 * is a regular expression that strips whatever placeholders remain after substitution.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import android.os.Build
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import ru.welsavia.channelone.tv1player.VitrinaTVPlayerApplication
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings
import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.DeviceChecker
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

/**
 * mustacheKey is matched as plain text during substitution, ignoring letter case, so it must equal
 * the placeholder as written in the configured URLs.
 */
enum class Mustache(val mustacheKey: String) {

    USER_OS_NAME("{{USER_OS_NAME}}"),                       // <-- Operation system name: 'Android'
    CDN("{{CDN}}"),
    AD_SYSTEM("{{AD_SYSTEM}}"),
    SRC_URL("{{SRC_URL}}"),
    PROJECT_ID("{{PROJECT_ID}}"),
    CLIENT_AD_SEC("{{CLIENT_AD_SEC}}"),
    EVENT_NAME("{{EVENT_NAME}}"),
    AD_WRAPPED("{{AD_WRAPPED}}"),
    SID("{{SID}}"),                                         // <-- Session identifier. Is generated randomly 36-symbol string
    CONTENT_SEC("{{CONTENT_SEC}}"),
    BLOCK_POS("{{BLOCK_POS}}"),
    DEVICE_MODEL("{{DEVICE_MODEL}}"),                       // <-- Device model
    AD_CLICK("{{AD_CLICK}}"),
    UID("{{UID}}"),                                         // <-- User id
    USER_OS_VER_MAJOR("{{USER_OS_VER_MAJOR}}"),             // <-- OS major version
    USER_OS_VER_MINOR("{{USER_OS_VER_MINOR}}"),             // <-- OS minor version
    DEVICE_VENDOR("{{DEVICE_VENDOR}}"),                     // <-- Vendor of hardware device
    AD_TITLE("{{AD_TITLE}}"),
    SEASON_ID("{{SEASON_ID}}"),
    PROGRAMME_ID("{{PROGRAMME_ID}}"),
    VAST_URL("{{VAST_URL}}"),
    VAST_URL2("{{VAST_URL2}}"),
    CREATIVE_ID("{{CREATIVE_ID}}"),
    ERROR_ID("{{ERROR_ID}}"),
    ERROR_TITLE("{{ERROR_TITLE}}"),                         // <-- Error title
    BUFFERING_SEC("{{BUFFERING_SEC}}"),
    INIT_SEC("{{INIT_SEC}}"),
    BITRATE("{{BITRATE}}"),
    AD_FINAL("{{AD_FINAL}}"),
    PAUSE_SEC("{{PAUSE_SEC}}"),
    DRM("{{DRM}}"),
    AD_COUNT("{{AD_COUNT}}"),
    BUFFERING_COUNT("{{BUFFERING_COUNT}}"),
    TNS_DEVICE_TYPE("{{TNS_DEVICE_TYPE}}"),
    DEVICE_TYPE("{{DEVICE_TYPE}}"),
    EVENT_TS("{{EVENT_TS}}"),
    CLIENT_AD_BLOCK_SKIP("{{CLIENT_AD_BLOCK_SKIP}}"),
    SRC_TYPE("{{SRC_TYPE}}"),
    SDK_VERSION("{{SDK_VERSION}}"),                         // <-- SDK version
    AD_POSITION("{{AD_POSITION}}"),
    APPLICATION_NAME("{{APPLICATION_NAME}}"),
    EVENT_TYPE("{{EVENT_TYPE}}"),
    FTS("{{FTS}}"),                                         // <-- The same as STREAM_TS
    CLIENT_TIME_ZONE_OFFSET("{{CLIENT_TIME_ZONE_OFFSET}}"),
    STREAM_TS("{{STREAM_TS}}"),
    AD_REQUEST_COUNT("{{AD_REQUEST_COUNT}}"),
    APPLICATION_ID("{{APPLICATION_ID}}"),                   // <-- Application identifier
    STREAM_FORMAT("{{STREAM_FORMAT}}"),
    ADV_ID("{{AD_VID}}"),                                   // <-- Advertising identifier of the device
    WAS_BLACKOUTED("{{WAS_BLACKOUTED}}"),
    INSTANT_RAND_U32INT("{{INSTANT_RAND_U32INT}}"),         // <-- Random number, changing on each request
    ADFOX_EID3("{{ADFOX_EID3}}"),
    /**
     * The lazy .*? makes each placeholder match on its own, so in "a={{X}}&b={{Y}}" only the two
     * tokens are removed and "&b=" survives.
     */
    UNKNOWN_MUSTACHE("\\{\\{.*?\\}\\}");                    // <-- Pattern matching any mustache left unresolved

    companion object {
        /**
         * Used when a value is unavailable, leaving that placeholder's position empty in the final
         * URL.
         */
        const val NO_DATA = ""
        const val OS_NAME = "Android"

        private const val DEVICE_TYPE_MOBILE = "mobile"
        private const val DEVICE_TYPE_TV = "TV"
        private const val DEVICE_TYPE_TABLET = "tablet"

        private const val TNS_DEVICE_TYPE_ANDROID = "3"

        private const val EVENT_TYPE_LIVE = "1"

        /**
         * Builds a colon-separated string such as "dvtp:3:adid:<user>:advid:<adv>:mac:<mac>". Each
         * local's initializer still reads the companion property of the same name. The advid
         * segment is dropped when the advertising id is null or empty, while the adid and mac
         * segments are always present. The result is logged on each read.
         */
        @get:JvmStatic
        val eid3: String
            get() {
                val tnsDeviceType = "dvtp:${tnsDeviceType}"
                val userId = ":adid:${userId}"
                val advId = if (!advId.isNullOrEmpty()) ":advid:${advId}" else ""
                val deviceMAC = ":mac:${deviceMac}"

                return (tnsDeviceType + userId + advId + deviceMAC).apply {
                    Loggi.d("EID_3", "eid3 is: $this")
                }
            }

        val eventType: String
            get() = EVENT_TYPE_LIVE

        /**
         * TV is checked before tablet, so a device that passes both checks reports "TV"; all
         * others report "mobile".
         */
        val deviceType: String
            get() = when {
                DeviceChecker.isTv() -> DEVICE_TYPE_TV
                DeviceChecker.isTablet() -> DEVICE_TYPE_TABLET
                else -> DEVICE_TYPE_MOBILE
            }

        val tnsDeviceType: String
            get() = TNS_DEVICE_TYPE_ANDROID

        private val deviceMac: String
            get() = MacAddressHelper.getInstance().getMacAddress()

        /**
         * Nullable; MustacheResolver stores NO_DATA when this is null.
         */
        val advId: String?
            get() {
                return AdvertisingIdHelper.getInstance().advertisingId
            }

        val userId: String
            get() {
                return TrackerSettings.getUserId() ?: NO_DATA
            }

        /**
         * Epoch time truncated to whole seconds, e.g. 1700000000999 ms gives "1700000000".
         */
        val currentUserTime: String
            get() = Calendar.getInstance().timeInMillis.div(1000).toString()

        val applicationID: String
            get() {
                return try {
                    val applicationContext = VitrinaTVPlayerApplication
                        .getInstance()
                        .applicationContext
                    Uri.encode(applicationContext.packageName)
                } catch (e: Exception) {
                    Loggi.e("GET_APPLICATION_ID_ERROR: ", e)
                    NO_DATA
                }
            }

        /**
         * Text before the first dot of the release string, e.g. "8.1.0" gives "8" and "13" gives
         * "13".
         */
        val osVersionMajor: String
            get() = Uri.encode(Build.VERSION.RELEASE?.substringBefore(".")) ?: NO_DATA

        /**
         * Everything after the first dot, so "8.1.0" gives "1.0"; a release with no dot, such as
         * "13", gives "0.0".
         */
        val osVersionMinor: String
            get() = Uri.encode(Build.VERSION.RELEASE?.substringAfter(delimiter = ".", missingDelimiterValue = "0.0")) ?: NO_DATA

        val deviceVendor: String
            get() = Build.MANUFACTURER ?: NO_DATA

        val deviceModel: String
            get() = Build.MODEL ?: NO_DATA

        /**
         * Raw offset in seconds, without daylight saving, e.g. UTC+3 is 10800000 ms and gives
         * "10800"; zones west of UTC give a negative number.
         */
        val timeZoneOffset: String
            get() = TimeZone
                .getDefault()
                .rawOffset
                .div(1000)
                .toString()

        /**
         * A new UUID on every read; MustacheResolver reads it once at construction, so the session
         * id stays fixed for that resolver.
         */
        val sessionId: String
            get() = UUID.randomUUID().toString()

        val sdkVersion: String
            get() = Uri.encode("2.5.3")

        /**
         * Uniform over 0 to Int.MAX_VALUE inclusive, so it is never negative despite the signed
         * type.
         */
        val randomU32Int: Int
            get() = (0..Int.MAX_VALUE).random()
    }
}
