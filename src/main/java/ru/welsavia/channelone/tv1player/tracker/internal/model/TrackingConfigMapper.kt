/*
 * Converts the optional tracking configuration into a TrackingInfo without nulls. A missing config
 * or events block becomes empty lists, and each URL list is copied without its empty entries.
 * Heartbeat periods in seconds become milliseconds, with non-positive values replaced by
 * TrackingInfo.NOT_VALID_VALUE. mapConfigToInfo is the entry point and calls the private helpers.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.Events
import ru.welsavia.channelone.tv1player.api.model.Tracking

object TrackingConfigMapper {

    private fun mapEvents(events: Events?): EventsInfo {
        if (events == null) {
            return EventsInfo.createEmptyEventsInfo()
        }

        return EventsInfo(
            adsErrorTrackingUrls = normalizeUrls(events.adsError),
            advertClickTrackingUrls = normalizeUrls(events.advertClick),
            adBlockEndTrackingUrls = normalizeUrls(events.adBlockEnd),
            adBlockSkipTrackingUrls = normalizeUrls(events.adBlockSkip),
            creativeEndTrackingUrls = normalizeUrls(events.creativeEnd),
            creativeRequestTrackingUrls = normalizeUrls(events.creativeRequest),
            contentEndTrackingUrls = normalizeUrls(events.contentEnd),
            errorTrackingUrls = normalizeUrls(events.error),
            heartbeatTrackingUrls = normalizeUrls(events.heartbeat),
            heartbeatTnsTrackingUrls = normalizeUrls(events.heartbeatTns),
            initCompleteTrackingUrls = normalizeUrls(events.initComplete),
            pauseEndTrackingUrls = normalizeUrls(events.pauseEnd),
            startCreativeTrackingUrls = normalizeUrls(events.creativeStart),
            blackoutStartTrackingUrls = normalizeUrls(events.blackoutStart),
            firstPlayOrAdUrls = normalizeUrls(events.firstPlayOrAd)
        )
    }

    /**
     * Always returns a new mutable list, e.g. ["a", ""] gives ["a"] and null gives an empty list.
     */
    private fun normalizeUrls(eventUrls: List<String>?): MutableList<String> {
        return if (eventUrls == null) {
            mutableListOf()
        } else {
            eventUrls.filterNotTo(mutableListOf()) { it.isNullOrEmpty() }
        }
    }

    /**
     * For example, 30 gives 30000, while 0 or -5 gives -1. Multiplying by a Long keeps even
     * Int.MAX_VALUE seconds from overflowing.
     */
    private fun mapPeriod(periodInSec: Int): Long {
        return if (periodInSec <= 0) TrackingInfo.NOT_VALID_VALUE else periodInSec.times(1000L)
    }

    /**
     * A null config gives the same result as a config whose events are null and whose two periods
     * are both non-positive.
     */
    fun mapConfigToInfo(trackingConfig: Tracking?): TrackingInfo {
        if (trackingConfig == null) {
            return TrackingInfo(
                events = EventsInfo.createEmptyEventsInfo(),
                heartbeatPeriodMs = TrackingInfo.NOT_VALID_VALUE,
                heartbeatTnsPeriodMs = TrackingInfo.NOT_VALID_VALUE
            )
        }

        return TrackingInfo(
            events = mapEvents(events = trackingConfig.events),
            heartbeatPeriodMs = mapPeriod(periodInSec = trackingConfig.heartbeatPeriodSec),
            heartbeatTnsPeriodMs = mapPeriod(periodInSec = trackingConfig.heartbeatTnsPeriodSec)
        )
    }

}
