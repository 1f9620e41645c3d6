/*
 * Lazily creates one Gson-backed Retrofit instance and returns that same instance on every later
 * call.
 */
package ru.welsavia.channelone.tv1player.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A plain Gson Retrofit with OkHttp's default client, for requests made before the configured
 * timeouts are known (the remote config). Requests pass full URLs, so STAB_URL only satisfies the
 * builder's need for a base URL.
 */
public class RetrofitSimpleClient {
    private static final String STAB_URL = "https://example.com/";
    /**
     * Shared by every caller of getClient and never replaced once set.
     */
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(STAB_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
