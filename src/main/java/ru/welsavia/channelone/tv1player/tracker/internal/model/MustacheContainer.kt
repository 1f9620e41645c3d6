/*
 * Collects per-event placeholder values (event name, event time, ad position and error title) in a
 * map keyed by Mustache, which MustacheResolver applies after its device-wide values.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

class MustacheContainer {

    private val mustachesForRequest: MutableMap<Mustache, String> = HashMap()

    fun getEventName(): String {
        return mustachesForRequest[Mustache.EVENT_NAME] ?: UNKNOWN_EVENT
    }

    fun setEventName(eventName: String) {
        mustachesForRequest[Mustache.EVENT_NAME] = eventName
    }

    fun refreshTime() {
        mustachesForRequest[Mustache.EVENT_TS] = Mustache.currentUserTime
    }

    // Ad type codes: 881 preroll, 882 postroll, 883 pauseroll, 884 midroll
    fun setAdPosition(adType: Int) {
        // Codes outside the four listed store an empty string, which still overwrites any earlier
        // position.
        when (adType) {
            881 ->
                mustachesForRequest[Mustache.AD_POSITION] = TYPE_PREROLL

            882 ->
                mustachesForRequest[Mustache.AD_POSITION] = TYPE_POSTROLL

            884 ->
                mustachesForRequest[Mustache.AD_POSITION] = TYPE_MIDROLL

            883 ->
                mustachesForRequest[Mustache.AD_POSITION] = TYPE_PAUSEROLL

            else -> mustachesForRequest[Mustache.AD_POSITION] = ""
        }
    }

    /**
     * Keeps only the simple class name, e.g. java.io.IOException gives "IOException"; a class
     * without a package gives an empty title.
     */
    fun setErrorTitle(throwable: Throwable) {
        val className = throwable::class.java.name
        val errorTitle = className.substringAfterLast(delimiter = ".", missingDelimiterValue = "")
        mustachesForRequest[Mustache.ERROR_TITLE] = errorTitle
    }

    /**
     * Returns the live map, not a copy, so later setter calls show through to anyone holding it.
     */
    fun getMustachesForRequest(): Map<Mustache, String> {
        return mustachesForRequest
    }

    companion object {
        private const val UNKNOWN_EVENT = "unknown event"

        private const val TYPE_MIDROLL = "midroll"
        private const val TYPE_PREROLL = "preroll"
        private const val TYPE_POSTROLL = "postroll"
        private const val TYPE_PAUSEROLL = "pauseroll"
    }

}
