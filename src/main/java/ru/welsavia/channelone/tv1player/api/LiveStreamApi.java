/*
 * Retrofit GET endpoints for the live-stream session, the stream list and the advertising config.
 * Each one takes its complete URL per call through @Url instead of a path relative to the base
 * URL.
 */
package ru.welsavia.channelone.tv1player.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.channelone.tv1player.api.model.AdvertStream;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession;

public interface LiveStreamApi {
    @GET
    Call<AdvertStream> getAdvertisingForLiveSteaming(@Url String url);

    @GET
    Call<LiveStreamSession> getLiveStreamSession(@Url String url);

    @GET
    Call<LiveStreamList> getStreamList(@Url String url);

}
