/*
 * Gson model for a live-stream listing that holds location strings, one nullable string list per
 * format, and an items array of Item entries.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class LiveStreamList(
    @SerializedName("country")
    val country: String?,

    @SerializedName("geo")
    val geo: String?,

    var items: Array<Item>?,

    @SerializedName("hls")
    var hls: List<String>?,

    @SerializedName("mpd")
    var mpd: List<String>?,

    @SerializedName("mpdp")
    var mpdp: List<String>?,

    @SerializedName("m3u8p")
    var m3u8p: List<String>?,

    @SerializedName("hds")
    var hds: List<String>?
)
