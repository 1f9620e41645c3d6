/*
 * Retrofit GET endpoint that loads an ad injection schedule from a full URL given on each call.
 */
package ru.welsavia.channelone.tv1player.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.channelone.tv1player.api.model.AdInjectSchedule;

public interface AdInjectionScheduleApi {
    @GET
    Call<AdInjectSchedule> getAdInjectionSchedule(@Url String url);
}
