/*
 * One Retrofit GET whose answer the client's converter parses into RestrictionsResult.
 */
package ru.welsavia.channelone.tv1player.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult;

/**
 * The full restrictions URL is passed on each call, so the Retrofit base URL is not used.
 */
public interface RestrictionsScheduleApi {
    @GET
    Call<RestrictionsResult> getRestrictionsSchedule(@Url String url);
}
