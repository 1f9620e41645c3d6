/*
 * Turns player events into tracking requests. Each callback builds a new MustacheContainer with an
 * event name, plus an ad position or error where one is given, and picks its URL list from
 * trackingInfo.events. For every URL in that list, the shared MustacheResolver fills the template,
 * and the result goes to VitrinaTrackingNetworkClient along with the event name. The resolver also
 * keeps a timestamp and a blackout flag between events, so what setActualTimestamp and
 * setBlackoutFlag store affects every URL built after them.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.content.Context
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheResolver
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.tracker.internal.model.VitrinaTrackingHolder

class VitrinaStatisticTracker(
    val context: Context,
    val trackingInfo: TrackingInfo
) : VitrinaStatiscticCallbacks {

    /**
     * One resolver serves every event, so the values stored by the two setters below carry over to
     * all later events.
     */
    private val mustacheResolver: MustacheResolver = MustacheResolver()

    fun setActualTimestamp(timestamp: Long) {
        // Milliseconds are turned into whole seconds by integer division, so 12345678 becomes
        // "12345" and the remainder is dropped.
        mustacheResolver.setTimestampMustache((timestamp / 1000).toString())
    }

    fun setBlackoutFlag(flag: StreamType) {
        mustacheResolver.setWasBlackoutedMustache(flag)
    }

    override fun mainContentError(error: Throwable) {
        // The error is put on the container so the resolver can use its title in the URL
        // templates.
        val mustacheContainer: MustacheContainer = createEventMustacheContainer("error")
        mustacheContainer.setErrorTitle(error)
        trackEvent(
            trackingInfo.events.errorTrackingUrls,
            mustacheContainer
        )
    }

    override fun mainContentEnd() {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("content_end")
        trackEvent(
            trackingInfo.events.contentEndTrackingUrls,
            mustacheContainer
        )
    }

    override fun mainContentPauseEnd() {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("pause_end")
        trackEvent(
            trackingInfo.events.pauseEndTrackingUrls,
            mustacheContainer
        )
    }

    override fun creativeRequest(adPosition: Int) {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("client_creative_request")
        // The ad position goes on the container so templates can carry it; the same pattern
        // repeats in the other ad callbacks.
        mustacheContainer.setAdPosition(adPosition)
        trackEvent(
            trackingInfo.events.creativeRequestTrackingUrls,
            mustacheContainer
        )
    }

    override fun creativeStart(adPosition: Int) {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("client_creative_start")
        mustacheContainer.setAdPosition(adPosition)
        trackEvent(
            trackingInfo.events.startCreativeTrackingUrls,
            mustacheContainer
        )
    }

    override fun creativeEnd(adPosition: Int) {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("client_creative_end")
        mustacheContainer.setAdPosition(adPosition)
        trackEvent(
            trackingInfo.events.creativeEndTrackingUrls,
            mustacheContainer
        )
    }

    /**
     * Despite the method name, this reports an ad block skip, using the adBlockSkip URL list and
     * that event name.
     */
    override fun creativeSkip(adPosition: Int) {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("client_ad_block_skip")
        mustacheContainer.setAdPosition(adPosition)
        trackEvent(
            trackingInfo.events.adBlockSkipTrackingUrls,
            mustacheContainer
        )
    }

    override fun creativeError(adPosition: Int, error: Throwable) {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("adserror")
        // Ad errors carry both the error and the ad position, unlike mainContentError, which has
        // no position.
        mustacheContainer.setErrorTitle(error)
        mustacheContainer.setAdPosition(adPosition)
        trackEvent(
            trackingInfo.events.adsErrorTrackingUrls,
            mustacheContainer
        )
    }

    override fun adSlotEnd(adPosition: Int) {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("client_ad_block_end")
        mustacheContainer.setAdPosition(adPosition)
        trackEvent(
            trackingInfo.events.adBlockEndTrackingUrls,
            mustacheContainer
        )
    }

    override fun advertClick(adPosition: Int) {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("advert_click")
        mustacheContainer.setAdPosition(adPosition)
        trackEvent(
            trackingInfo.events.advertClickTrackingUrls,
            mustacheContainer
        )
    }


    override fun blackoutStart() {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("client_blackout_start")
        trackEvent(
            trackingInfo.events.blackoutStartTrackingUrls,
            mustacheContainer
        )
    }

    /**
     * HeartbeatTracker calls this on every tick of its main loop, so it fires once per heartbeat
     * interval.
     */
    override fun heartbeat() {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("heartbeat")
        trackEvent(
            trackingInfo.events.heartbeatTrackingUrls,
            mustacheContainer
        )
    }

    override fun heartbeatTns() {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("heartbeat_tns")
        trackEvent(
            trackingInfo.events.heartbeatTnsTrackingUrls,
            mustacheContainer
        )
    }

    override fun playerInitComplete() {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("init_end")
        trackEvent(
            trackingInfo.events.initCompleteTrackingUrls,
            mustacheContainer
        )
    }

    override fun firstPlayOrAd() {
        val mustacheContainer: MustacheContainer =
            createEventMustacheContainer("first_play_or_ad")
        trackEvent(
            trackingInfo.events.firstPlayOrAdUrls,
            mustacheContainer
        )
    }

    /**
     * With an empty URL list, nothing is sent. Each URL is resolved on its own against the same
     * container, so all requests for one event share its name and values.
     */
    private fun trackEvent(
        trackingUrls: List<String>,
        mustacheContainer: MustacheContainer
    ) {
        for (url: String in trackingUrls) {
            val urlToSend: String = mustacheResolver.createValidUrl(mustacheContainer, url)
            sendTrackingUrlToService(urlToSend, mustacheContainer.getEventName())
        }
    }

    /**
     * refreshTime runs once, when the event's container is built and before any of its URLs are
     * resolved.
     */
    private fun createEventMustacheContainer(eventName: String): MustacheContainer {
        val container = MustacheContainer()
        container.setEventName(eventName)
        container.refreshTime()
        return container
    }

    private fun sendTrackingUrlToService(
        trackingUrl: String,
        eventType: String
    ) {
        // The event name goes with the resolved URL; sending the request is left to
        // VitrinaTrackingNetworkClient.
        val holder = VitrinaTrackingHolder(eventType, trackingUrl)
        VitrinaTrackingNetworkClient.trackEvent(holder)
    }
}
