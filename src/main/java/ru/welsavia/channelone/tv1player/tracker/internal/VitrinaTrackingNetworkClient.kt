/*
 * Builds one Retrofit API client on first use, with 10 s connect and 15 s read timeouts, then for
 * each holder makes a GET call for its URL and enqueues it.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.welsavia.channelone.tv1player.VitrinaTVPlayerApplication
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.tracker.internal.api.VitrinaApiClient
import ru.welsavia.channelone.tv1player.tracker.internal.model.VitrinaTrackingHolder
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Sends each statistics URL as a GET, off the calling thread; the answer is only logged.
 */
object VitrinaTrackingNetworkClient {

    private const val TAG = "VitrinaTracking"
    private const val CONNECT_TIMEOUT = 10000L
    private const val READ_TIMEOUT = 15000L

    /**
     * Created on the first trackEvent, not when the object loads, so the application instance must
     * exist by then.
     */
    private val apiClient: VitrinaApiClient by lazy {
        RetrofitOkHttpClient.getClient(VitrinaTVPlayerApplication.getInstance(), CONNECT_TIMEOUT, READ_TIMEOUT)
            .create(VitrinaApiClient::class.java)
    }

    fun trackEvent(holder: VitrinaTrackingHolder) {
        val call = try {
            apiClient.trackRequest(holder.trackingUrl)
        } catch (e: IllegalArgumentException) {
            // A template that resolves to no valid URL is dropped, and the event's other URLs
            // still go out.
            Loggi.e("${holder.eventType}: not a valid tracking url ${holder.trackingUrl}", e)
            return
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Closing the body lets OkHttp release the connection; its content is never read.
                response.body()?.close()
                Loggi.d(TAG, "${holder.eventType}: ${response.code()} ${holder.trackingUrl}")
            }

            // Failures are only logged and the request is not retried.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Loggi.e("${holder.eventType}: failed ${holder.trackingUrl}", t)
            }
        })
    }
}
