/*
 * Gson model wrapping the ad_injections array of a schedule answer.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * An absent list reads as empty, never null.
 */
data class AdInjectSchedule(
    @SerializedName("ad_injections")
    private val _adInjections: List<AdInjection>?
) {
    /**
     * Gson can leave _adInjections null despite its Kotlin type, so orEmpty() is applied on every
     * read.
     */
    val adInjections: List<AdInjection>
        get() = _adInjections.orEmpty()
}
