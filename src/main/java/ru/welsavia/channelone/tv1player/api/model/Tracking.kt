/*
 * Gson-mapped tracking settings: optional event definitions and two heartbeat periods.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * When built through the constructor, both periods default to 0 and events to null.
 */
data class Tracking(
    @SerializedName("events")
    val events: Events? = null,

    @SerializedName("heartbeat_period_sec")
    val heartbeatPeriodSec: Int = 0, //Seconds

    @SerializedName("heartbeat_tns_period_sec")
    val heartbeatTnsPeriodSec: Int = 0
)
