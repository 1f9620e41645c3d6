/*
 * Contract for starting and stopping restriction polling and for feeding in the stream timestamp.
 */
package ru.welsavia.channelone.tv1player.player

internal interface RestrictionResolverApi {
    fun startObserveRestrictions()
    fun stopObserveRestrictions()
    fun setStreamTimeStamp(currentTimestamp: Long)
}
