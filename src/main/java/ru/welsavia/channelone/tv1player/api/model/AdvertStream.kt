/*
 * Holds the ad URLs for a live stream's pre-, mid- and pause-rolls, both as single strings and, in
 * the nested AdList, as lists.
 */
package ru.welsavia.channelone.tv1player.api.model

/**
 * Ad URLs of a live stream: single URLs per roll, or lists of them in adList, which win when
 * present. Any field may be null.
 */
data class AdvertStream(
    val preRollUrl: String?,
    val midRollUrl: String?,
    val pauseRollUrl: String?,
    val adList: AdList?
) {
    data class AdList(
        val preRollUrl: List<String>?,
        val midRollUrl: List<String>?,
        val pauseRollUrl: List<String>?
    )
}
