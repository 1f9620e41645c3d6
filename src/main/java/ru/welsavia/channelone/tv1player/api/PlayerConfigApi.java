/*
 * Retrofit GET endpoint for the remote player configuration at a URL given per call, decoded as a
 * JSON-RPC result that wraps a Config of RemoteConfig.
 */
package ru.welsavia.channelone.tv1player.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.channelone.tv1player.api.model.Config;
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;

public interface PlayerConfigApi {
    @GET
    Call<JsonRpcResult<Config<RemoteConfig>>> getRemoteConfig(@Url String url);
}
