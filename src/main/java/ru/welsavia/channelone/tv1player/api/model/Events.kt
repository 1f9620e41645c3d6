/*
 * Gson fills this object from JSON whose keys are event names, each mapped to a list of strings.
 * Every property is nullable, so a key missing from the JSON leaves its property null, not an
 * empty list.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class Events(
    @SerializedName("adserror")
    val adsError: List<String>?,

    @SerializedName("advert_click")
    val advertClick: List<String>?,

    @SerializedName("client_ad_block_end")
    val adBlockEnd: List<String>?,

    @SerializedName("client_ad_block_skip")
    val adBlockSkip: List<String>?,

    @SerializedName("client_creative_end")
    val creativeEnd: List<String>?,

    @SerializedName("client_creative_request")
    val creativeRequest: List<String>?,

    @SerializedName("content_end")
    val contentEnd: List<String>?,

    @SerializedName("error")
    val error: List<String>?,

    @SerializedName("heartbeat")
    val heartbeat: List<String>?,

    @SerializedName("heartbeat_tns")
    val heartbeatTns: List<String>?,

    @SerializedName("init_end")
    val initComplete: List<String>?,

    @SerializedName("pause_end")
    val pauseEnd: List<String>?,

    @SerializedName("client_creative_start")
    val creativeStart: List<String>?,

    @SerializedName("client_blackout_start")
    val blackoutStart: List<String>?,

    @SerializedName("first_play_or_ad")
    val firstPlayOrAd: List<String>?
)
