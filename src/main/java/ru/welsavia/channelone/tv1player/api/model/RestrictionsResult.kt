/*
 * Gson-mapped response holding a server timestamp and a nullable list of restriction entries.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class RestrictionsResult(
    @SerializedName("current_ts")
    val currentTs: Float = 0F,

    @SerializedName("restrictions")
    val restrictionApiModels: List<RestrictionApiModel>?
)
