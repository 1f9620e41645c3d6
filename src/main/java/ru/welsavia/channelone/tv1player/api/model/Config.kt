/*
 * Generic wrapper that Gson fills with a result's config object of type T.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * The config member of a JSON-RPC result; stays null when absent.
 */
class Config<T> {
    @SerializedName("config")
    var config: T? = null
}
