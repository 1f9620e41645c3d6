/*
 * Gson model for a session reply whose single key "s" fills session.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

class LiveStreamSession(
    @SerializedName("s")
    val session: String? = null
)
