/*
 * Retrofit GET call to a full URL given on each call; the raw response body comes back unparsed.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface VitrinaApiClient {

    @GET
    fun trackRequest(@Url url: String): Call<ResponseBody>
}
