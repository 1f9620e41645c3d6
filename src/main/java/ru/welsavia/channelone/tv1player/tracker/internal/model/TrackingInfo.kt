package ru.welsavia.channelone.tv1player.tracker.internal.model

data class TrackingInfo(
    val events: EventsInfo,
    val heartbeatPeriodSec: Long,
    val heartbeatTnsPeriodSec: Long
) {

    companion object {
        /**
         * Marks an absent or non-positive period; valid periods are positive milliseconds.
         */
        const val NOT_VALID_VALUE = -1L
    }
}
