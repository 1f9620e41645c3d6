/*
 * Holds the viewer's geo code and country; the empty instance uses empty strings for both.
 */
package ru.welsavia.channelone.tv1player.player.model

/**
 * Where the stream API places the viewer; the country is matched against restriction lists.
 */
data class GeoInfo(
    val geo: String,
    val country: String
) {
    companion object {
        @JvmStatic
        fun createEmptyGeoInfo() = GeoInfo("", "")
    }
}
