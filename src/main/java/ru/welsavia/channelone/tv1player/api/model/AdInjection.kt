/*
 * Gson model of one ad break, with its length derived from the two timestamps and a half-open test
 * of whether a stream time falls inside it.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * One scheduled ad break in stream time. Timestamps are seconds, like the restrictions schedule;
 * absent ones are 0.
 */
data class AdInjection(
    @SerializedName("begin_ts")
    val adInjectionStartTimestamp: Double = 0.0,

    @SerializedName("end_ts")
    val adInjectionEndTimestamp: Double = 0.0
) {
    /**
     * End minus start, e.g. 120.0 to 150.0 gives 30.0; nothing clamps it, so an end before the
     * start yields a negative length.
     */
    val adInjectionDuration: Double
        get() = adInjectionEndTimestamp - adInjectionStartTimestamp

    /**
     * True while the stream time is inside the break: from its start up to, not including, its end.
     */
    fun isValid(streamTimeSec: Double): Boolean =
        adInjectionStartTimestamp <= streamTimeSec && streamTimeSec < adInjectionEndTimestamp
}
