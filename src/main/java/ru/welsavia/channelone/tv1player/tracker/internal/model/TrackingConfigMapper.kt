package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.Events
import ru.welsavia.channelone.tv1player.api.model.Tracking

object TrackingConfigMapper {

    private fun mapEvents(events: Events?): EventsInfo {
        // A missing events block yields empty lists, so callers never see null.
        if (events == null) {
            return EventsInfo.createEmptyEventsInfo()
        }

        return EventsInfo(
            adsError = normalizeUrls(events.adsError),
            advertClick = normalizeUrls(events.advertClick),
            adBlockEnd = normalizeUrls(events.adBlockEnd),
            adBlockSkip = normalizeUrls(events.adBlockSkip),
            creativeEnd = normalizeUrls(events.creativeEnd),
            creativeRequest = normalizeUrls(events.creativeRequest),
            contentEnd = normalizeUrls(events.contentEnd),
            error = normalizeUrls(events.error),
            heartbeat = normalizeUrls(events.heartbeat),
            heartbeatTns = normalizeUrls(events.heartbeatTns),
            initComplete = normalizeUrls(events.initComplete),
            pauseEnd = normalizeUrls(events.pauseEnd),
            creativeStart = normalizeUrls(events.creativeStart),
            blackoutStart = normalizeUrls(events.blackoutStart),
            firstPlayOrAd = normalizeUrls(events.firstPlayOrAd)
        )
    }

    private fun normalizeUrls(eventUrls: List<String>?): List<String> {
        return if (eventUrls == null) {
            emptyList()
        } else {
            // Drops empty entries and keeps the order of the rest; a null list becomes empty.
            eventUrls.filterNot { it.isNullOrEmpty() }
        }
    }

    private fun mapPeriod(periodInSec: Int): Long {
        // Seconds to milliseconds: 30 gives 30000. Zero or negative gives NOT_VALID_VALUE.
        return if (periodInSec <= 0) TrackingInfo.NOT_VALID_VALUE else periodInSec.times(1000L)
    }

    fun mapConfigToInfo(trackingConfig: Tracking?): TrackingInfo {
        // With no config, every event list is empty and both periods are NOT_VALID_VALUE.
        if (trackingConfig == null) {
            return TrackingInfo(
                events = EventsInfo.createEmptyEventsInfo(),
                heartbeatPeriodSec = TrackingInfo.NOT_VALID_VALUE,
                heartbeatTnsPeriodSec = TrackingInfo.NOT_VALID_VALUE
            )
        }

        return TrackingInfo(
            events = mapEvents(events = trackingConfig.events),
            heartbeatPeriodSec = mapPeriod(periodInSec = trackingConfig.heartbeatPeriodSec),
            heartbeatTnsPeriodSec = mapPeriod(periodInSec = trackingConfig.heartbeatTnsPeriodSec)
        )
    }

}
