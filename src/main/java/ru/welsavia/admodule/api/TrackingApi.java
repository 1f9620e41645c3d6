/*
 * A GET to a full tracking URL whose answer comes back as a raw body, not parsed.
 */
package ru.welsavia.admodule.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface TrackingApi {

    @GET
    Call<ResponseBody> trackRequest(@Url String url);
}
