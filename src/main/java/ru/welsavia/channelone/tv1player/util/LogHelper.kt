/*
 * Builds log text about the ad schedule from a stream time and a list of injections.
 */
package ru.welsavia.channelone.tv1player.util

import ru.welsavia.channelone.tv1player.api.model.AdInjection

/**
 * Text for debug logs.
 */
object LogHelper {

    /**
     * Seconds from the stream time to the nearest injection that starts later, or a note that no
     * injection is ahead.
     */
    fun nextAdStartsAfter(streamTimeSec: Double, injections: List<AdInjection>): String {
        // At 100 s with starts at 90 and 130, the offsets -10 and 30 leave 30, printed as "30
        // sec"; a start exactly at the stream time counts as not ahead.
        return injections
            .map { it.adInjectionStartTimestamp - streamTimeSec }
            .filter { it > 0 }
            .minOrNull()
            ?.let { String.format(TimeUtils.LOCALE_RU, "%.0f sec", it) }
            ?: "no next ad in schedule"
    }
}
