/*
 * Wraps a JSON-RPC reply and keeps only its "result" member, which stays null when absent.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

class JsonRpcResult<T> {
    @SerializedName("result")
    var result: T? = null
}
