/*
 * Turns a tracking URL template into a concrete URL. At construction it snapshots device and app
 * values into an EnumMap. Each createValidUrl call refreshes the time and random number, and fills
 * the advertising id if it is absent. It then replaces placeholders, first from that map and then
 * from the event's MustacheContainer, URL-encoding every value, and finally deletes any leftovers.
 * The timestamp and stream-type setters update the shared map for later calls.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import java.util.EnumMap

class MustacheResolver {

    private val deviceDependentlyMustaches: MutableMap<Mustache, String> = initDeviceDependentlyMustaches()

    private fun initCurrentRequestMustaches() {
        deviceDependentlyMustaches[Mustache.EVENT_TS] = Mustache.currentUserTime

        // Once stored, even as NO_DATA, the advertising id is not fetched again by this resolver.
        if (deviceDependentlyMustaches[Mustache.ADV_ID] == null) {
            deviceDependentlyMustaches[Mustache.ADV_ID] = Mustache.advId ?: Mustache.NO_DATA
        }

        deviceDependentlyMustaches[Mustache.INSTANT_RAND_U32INT] = Mustache.randomU32Int.toString()
    }

    private fun initDeviceDependentlyMustaches(): MutableMap<Mustache, String> {
        return EnumMap<Mustache, String>(Mustache::class.java).apply {
            put(Mustache.USER_OS_NAME, Mustache.OS_NAME)
            put(Mustache.SDK_VERSION, Mustache.sdkVersion)
            put(Mustache.USER_OS_VER_MAJOR, Mustache.osVersionMajor)
            put(Mustache.USER_OS_VER_MINOR, Mustache.osVersionMinor)
            put(Mustache.DEVICE_VENDOR, Mustache.deviceVendor)
            put(Mustache.DEVICE_MODEL, Mustache.deviceModel)
            put(Mustache.CLIENT_TIME_ZONE_OFFSET, Mustache.timeZoneOffset)
            put(Mustache.SID, Mustache.sessionId)
            put(Mustache.UID, Mustache.userId)
            put(Mustache.APPLICATION_ID, Mustache.applicationID)
            put(Mustache.TNS_DEVICE_TYPE, Mustache.tnsDeviceType)
            put(Mustache.DEVICE_TYPE, Mustache.deviceType)
            put(Mustache.EVENT_TYPE, Mustache.eventType)
            // Stays "0" until setWasBlackoutedMustache changes it.
            put(Mustache.WAS_BLACKOUTED, StreamType.MAIN_VIDEO.value)
        }
    }

    private fun removeUnknownMustaches(url: String): String {
        return url.replace(Mustache.UNKNOWN_MUSTACHE.mustacheKey.toRegex(), "")
    }

    @Synchronized
    fun createValidUrl(mustacheContainer: MustacheContainer, urlWithMustaches: String): String {
        var result = urlWithMustaches

        initCurrentRequestMustaches()

        // Device values go first, so a key present in both maps is filled from here; its
        // placeholder is gone before the container values run.
        deviceDependentlyMustaches.forEach { (mustache, value) ->
            result = result.replace(
                oldValue = mustache.mustacheKey,
                newValue = Uri.encode(value),
                ignoreCase = true
            )
        }

        // For example, "?e={{EVENT_NAME}}&x={{FOO}}" with event name "play" becomes
        // "?e=play&x={{FOO}}", and the cleanup below then yields "?e=play&x=".
        mustacheContainer.getMustachesForRequest().forEach { (mustacheKey, value) ->
            result = result.replace(
                oldValue = mustacheKey.mustacheKey,
                newValue = Uri.encode(value),
                ignoreCase = true
            )
        }

        return removeUnknownMustaches(result)
    }

    fun setTimestampMustache(timestamp: String) {
        deviceDependentlyMustaches[Mustache.STREAM_TS] = timestamp
        deviceDependentlyMustaches[Mustache.FTS] = timestamp
    }

    fun setWasBlackoutedMustache(streamType: StreamType) {
        deviceDependentlyMustaches[Mustache.WAS_BLACKOUTED] = streamType.value
    }

}
