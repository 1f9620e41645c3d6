/*
 * Retrofit calls for the two XML answers; each is given the full URL through @Url, so the base URL
 * of the Retrofit instance is never used.
 */
package ru.welsavia.admodule.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.admodule.parse.Lpdid;
import ru.welsavia.admodule.parse.Vast;

public interface AdApi {

    @GET
    Call<Vast> getVast(@Url String url);

    @GET
    Call<Lpdid> getLpdid(@Url String url);
}
