/*
 * Declares the player events reported to statistics: content errors, ends and pause ends, ad
 * creative and ad slot events by ad position, ad clicks, blackout start, heartbeats, init and
 * first play.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

interface VitrinaStatiscticCallbacks {

    fun mainContentError(error: Throwable)

    fun mainContentEnd()

    fun mainContentPauseEnd()

    fun creativeRequest(adPosition: Int)

    fun creativeStart(adPosition: Int)

    fun creativeEnd(adPosition: Int)

    fun creativeSkip(adPosition: Int)

    fun creativeError(adPosition: Int, error: Throwable)

    fun adSlotEnd(adPosition: Int)

    fun advertClick(adPosition: Int)

    fun blackoutStart()

    fun heartbeat()

    fun heartbeatTns()

    fun playerInitComplete()

    fun firstPlayOrAd()
}
