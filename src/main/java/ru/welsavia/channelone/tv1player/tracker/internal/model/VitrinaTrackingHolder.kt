package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * One resolved tracking request and the event it reports.
 */
data class VitrinaTrackingHolder(
    val eventType: String,
    val trackingUrl: String
)
