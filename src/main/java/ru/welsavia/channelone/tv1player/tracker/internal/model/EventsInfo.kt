/*
 * Groups tracking URLs by playback or ad event, with one mutable list for each event kind. Callers
 * can append URLs to a list and later read the list for a given event. The companion factory
 * builds an instance in which every list is empty and no two fields share a list object.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * Each field is a val holding a MutableList, so the reference is fixed but the contents can
 * change. The data-class copy() reuses the same list objects, so adding to a copy's list also
 * changes the original.
 */
data class EventsInfo(
    val adsErrorTrackingUrls: MutableList<String>,
    val advertClickTrackingUrls: MutableList<String>,
    val adBlockEndTrackingUrls: MutableList<String>,
    val adBlockSkipTrackingUrls: MutableList<String>,
    val creativeEndTrackingUrls: MutableList<String>,
    val creativeRequestTrackingUrls: MutableList<String>,
    val contentEndTrackingUrls: MutableList<String>,
    val errorTrackingUrls: MutableList<String>,
    val heartbeatTrackingUrls: MutableList<String>,
    val heartbeatTnsTrackingUrls: MutableList<String>,
    val initCompleteTrackingUrls: MutableList<String>,
    val pauseEndTrackingUrls: MutableList<String>,
    val startCreativeTrackingUrls: MutableList<String>,
    val blackoutStartTrackingUrls: MutableList<String>,
    val firstPlayOrAdUrls: MutableList<String>,
) {
    companion object {
        /**
         * Each argument calls mutableListOf() separately, so every field gets its own list of size
         * 0.
         */
        fun createEmptyEventsInfo() = EventsInfo(
            adsErrorTrackingUrls = mutableListOf(),
            advertClickTrackingUrls = mutableListOf(),
            adBlockEndTrackingUrls = mutableListOf(),
            adBlockSkipTrackingUrls = mutableListOf(),
            creativeEndTrackingUrls = mutableListOf(),
            creativeRequestTrackingUrls = mutableListOf(),
            contentEndTrackingUrls = mutableListOf(),
            errorTrackingUrls = mutableListOf(),
            heartbeatTrackingUrls = mutableListOf(),
            heartbeatTnsTrackingUrls = mutableListOf(),
            initCompleteTrackingUrls = mutableListOf(),
            pauseEndTrackingUrls = mutableListOf(),
            startCreativeTrackingUrls = mutableListOf(),
            blackoutStartTrackingUrls = mutableListOf(),
            firstPlayOrAdUrls = mutableListOf(),
        )
    }
}
