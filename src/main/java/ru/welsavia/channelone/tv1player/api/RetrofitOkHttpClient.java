/*
 * Builds and keeps one Retrofit instance that decodes JSON with Gson over an OkHttp client with
 * timeouts, a disk cache and HTTP/1.1 plus HTTP/2. Retrofit's builder requires the fixed base URL,
 * while the API interfaces pass complete URLs through @Url, which replace it.
 */
package ru.welsavia.channelone.tv1player.api;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitOkHttpClient {
    private static final String STAB_URL = "https://example.com/";
    /**
     * Pattern Gson uses to read and write Date fields: a timestamp with milliseconds and a numeric
     * zone offset such as +0300.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes of response cache, stored in the app's cache directory.
     */
    private static int MAX_CACHE_SIZE = 15 * 1024 * 1024;
    private static Retrofit retrofit;

    private static Cache createCache(Context context) {
        return new Cache(context.getCacheDir(), MAX_CACHE_SIZE);
    }

    private static Converter.Factory createConverterFactory() {
        return GsonConverterFactory.create(new GsonBuilder().setDateFormat(DATE_FORMAT).create());
    }

    private static OkHttpClient createOkHttpClient(Context context, long connectionTimeOut, long timeOut) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Both timeouts are in milliseconds, so 10000 means ten seconds.
        builder.connectTimeout(connectionTimeOut, TimeUnit.MILLISECONDS);
        builder.readTimeout(timeOut, TimeUnit.MILLISECONDS);
        builder.cache(createCache(context));
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        // Offering HTTP/2 lets OkHttp negotiate it with servers that support it and fall back to
        // HTTP/1.1 otherwise.
        protocols.add(Protocol.HTTP_2);
        builder.protocols(protocols);
        return builder.build();
    }

    public static Retrofit getClient(Context context, long connectionTimeOut, long timeOut) {
        // Only the first call builds the client; later calls return it unchanged, so their context
        // and timeout arguments have no effect.
        if (retrofit == null) {
            OkHttpClient client = createOkHttpClient(context, connectionTimeOut, timeOut);
            retrofit = new Retrofit.Builder()
                    .baseUrl(STAB_URL)
                    .client(client)
                    .addConverterFactory(createConverterFactory())
                    .build();
        }
        return retrofit;
    }
}
