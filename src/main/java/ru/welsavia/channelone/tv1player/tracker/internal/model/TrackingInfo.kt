/*
 * Mapped tracking URLs and heartbeat periods in milliseconds, as built by TrackingConfigMapper.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

data class TrackingInfo(
    val events: EventsInfo,
    val heartbeatPeriodMs: Long,
    val heartbeatTnsPeriodMs: Long
) {

    companion object {
        const val NOT_VALID_VALUE = -1L
    }
}
