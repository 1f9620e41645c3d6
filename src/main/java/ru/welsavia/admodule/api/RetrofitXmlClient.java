/*
 * Builds Retrofit instances that parse XML answers with Simple XML in non-strict mode. Each
 * getClient call derives a new OkHttpClient from BASE_CLIENT, so connection and thread pools are
 * shared while the cookie jar and user-agent interceptor differ per call. Cookies live only in
 * process memory, in one jar shared by every cookie-sending client. Empty response bodies become
 * null before the XML converter sees them.
 */
package ru.welsavia.admodule.api;

import android.content.Context;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Retrofit for the XML answers of the ad servers (VAST, lpdid) and for tracking requests. Requests
 * pass full URLs, so STAB_URL only satisfies the builder's need for a base URL.
 */
public class RetrofitXmlClient {

    private static final String STAB_URL = "https://example.com/";

    /**
     * newBuilder() on this client keeps its connection pool and dispatcher, so all clients built
     * by getClient reuse the same connections.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    /**
     * One cookie store for every client that sends cookies, so cookies set by an ad server reach
     * later ad and tracking requests.
     */
    private static final CookieJar COOKIE_JAR = new MemoryCookieJar();

    /**
     * The user agent is set only when it is not empty; cookies are sent only when asked.
     */
    public static Retrofit getClient(Context context, boolean sendCookies, final String userAgent) {
        // CookieJar.NO_COOKIES neither sends nor stores cookies, so a client built without
        // sendCookies also ignores Set-Cookie headers from its answers.
        OkHttpClient.Builder builder = BASE_CLIENT.newBuilder()
            .cookieJar(sendCookies ? COOKIE_JAR : CookieJar.NO_COOKIES);

        if (userAgent != null && !userAgent.isEmpty()) {
            // header() replaces any User-Agent already on the request rather than adding a second
            // header.
            builder.addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("User-Agent", userAgent).build()));
        }

        return new Retrofit.Builder()
            .baseUrl(STAB_URL)
            .client(builder.build())
            .addConverterFactory(new EmptyBodyConverterFactory(SimpleXmlConverterFactory.createNonStrict()))
            .build();
    }

    /**
     * An empty answer gives a null body instead of a parse error: for a VAST request it means
     * "no ad".
     */
    private static class EmptyBodyConverterFactory extends Converter.Factory {

        private final Converter.Factory mDelegate;

        EmptyBodyConverterFactory(Converter.Factory delegate) {
            mDelegate = delegate;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final Converter<ResponseBody, ?> delegate = mDelegate.responseBodyConverter(type, annotations, retrofit);
            // Returning null tells Retrofit this factory cannot handle the type, so the next
            // converter factory is tried.
            if (delegate == null) {
                return null;
            }
            return body -> {
                // string() reads the whole body and closes it, which is why the text is wrapped in
                // a new body for the delegate below.
                String text = body.string();
                // Whitespace-only answers count as empty as well, so a body of only spaces and
                // newlines also yields null.
                if (text.trim().isEmpty()) {
                    return null;
                }
                return delegate.convert(ResponseBody.create(body.contentType(), text));
            };
        }
    }

    /**
     * Keeps cookies in a plain list held in memory; they are gone when the process ends.
     */
    private static class MemoryCookieJar implements CookieJar {

        private final List<Cookie> mCookies = new ArrayList<>();

        /**
         * Both methods are synchronized because OkHttp may call the jar from several request
         * threads at once.
         */
        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            for (Cookie cookie : cookies) {
                Iterator<Cookie> iterator = mCookies.iterator();
                while (iterator.hasNext()) {
                    Cookie saved = iterator.next();
                    // A new cookie replaces a saved one with the same name, domain and path; an
                    // already expired cookie is still added and is removed on the next load.
                    if (saved.name().equals(cookie.name()) && saved.domain().equals(cookie.domain())
                        && saved.path().equals(cookie.path())) {
                        iterator.remove();
                    }
                }
                mCookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            Iterator<Cookie> iterator = mCookies.iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                // Expired cookies are pruned here, while loading, not when they are saved.
                if (cookie.expiresAt() < System.currentTimeMillis()) {
                    iterator.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
