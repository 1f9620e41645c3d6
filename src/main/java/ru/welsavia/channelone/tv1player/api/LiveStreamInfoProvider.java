/*
 * Collects what live playback needs through a chain of asynchronous Retrofit calls and gives the
 * mapped result to a listener. The session request runs first, and the stream list request starts
 * from its success callback. The advertising request runs last, and only when an ad URL is set.
 * LiveInfoStreamMapper then combines the three bodies according to the API format. A failed
 * session or list call ends with a NETWORK error, while a failed ad call still completes, just
 * without ads. requestLiveStreamInfo is the entry point because it sets the listener that every
 * callback uses.
 */
package ru.welsavia.channelone.tv1player.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.channelone.tv1player.api.model.AdvertStream;
import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import ru.welsavia.channelone.tv1player.player.model.mapper.LiveInfoStreamMapper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.StringUtils;

public class LiveStreamInfoProvider {

    private final LiveStreamApi liveStreamApi;

    private final String mApiUrl;
    private final String mApiAdUrl;
    private final String mApiHlsUrl;
    private final ApiFormat mApiFormat;

    /**
     * Replaced on each requestLiveStreamInfo call; callbacks of an earlier request still in flight
     * report to the newest listener.
     */
    private LiveStreamPlaylistListener listener;

    public LiveStreamInfoProvider(Retrofit retrofit, String apiUrl, String apiAdUrl, String apiHlsUrl,  ApiFormat apiFormat) {
        this.liveStreamApi = retrofit.create(LiveStreamApi.class);
        this.mApiUrl = apiUrl;
        this.mApiAdUrl = apiAdUrl;
        this.mApiHlsUrl = apiHlsUrl;
        this.mApiFormat = apiFormat;
    }

    private void process() {
        liveStreamApi.getLiveStreamSession(mApiHlsUrl).enqueue(new Callback<LiveStreamSession>() {
            @Override
            public void onResponse(Call<LiveStreamSession> call, Response<LiveStreamSession> response) {
                // onFailure is reached only on transport errors. An HTTP error status arrives
                // here, with a null body that is passed on as the session.
                final LiveStreamSession session = response.body();
                liveStreamApi.getStreamList(mApiUrl).enqueue(new Callback<LiveStreamList>() {
                    @Override
                    public void onResponse(Call<LiveStreamList> call, Response<LiveStreamList> response) {
                        final LiveStreamList streamList = response.body();

                        // With no ad URL the ad request is skipped, and the listener receives
                        // isAdvertising false.
                        if (StringUtils.isNullOrEmpty(mApiAdUrl)) {
                            processResult(session, streamList, null);
                        } else {
                            liveStreamApi.getAdvertisingForLiveSteaming(mApiAdUrl).enqueue(new Callback<AdvertStream>() {
                                @Override
                                public void onResponse(Call<AdvertStream> call, Response<AdvertStream> response) {
                                    AdvertStream adConfig = response.body();
                                    processResult(session, streamList, adConfig);
                                }

                                @Override
                                public void onFailure(Call<AdvertStream> call, Throwable t) {
                                    Loggi.e("AD_CONFIG_FETCH_ERROR: ", t);
                                    // A failed ad request does not stop playback setup: the result
                                    // is still delivered, only without advertising.
                                    processResult(session, streamList, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<LiveStreamList> call, Throwable t) {
                        Loggi.e("GET_STREAM_LIST_ERROR: ", t);
                        listener.onError(ErrorType.NETWORK);
                    }
                });
            }

            @Override
            public void onFailure(Call<LiveStreamSession> call, Throwable t) {
                Loggi.e("GET_LIVE_STREAM_SESSION_ERROR: ", t);
                listener.onError(ErrorType.NETWORK);
            }
        });

    }

    /**
     * isAdvertising is true only when an ad body arrived; no ad URL or a failed ad call gives
     * false. An IllegalArgumentException from the mapper is reported as STREAM_INFO, and other
     * exceptions are not caught here.
     */
    private void processResult(LiveStreamSession session, LiveStreamList liveStreamList, AdvertStream advertStream) {
        try {
            LiveStreamInfo result = LiveInfoStreamMapper.INSTANCE.map(mApiFormat, session, liveStreamList, advertStream);
            listener.onComplete(result, advertStream != null);
        } catch (IllegalArgumentException e) {
            listener.onError(ErrorType.STREAM_INFO);
        }
    }

    public void requestLiveStreamInfo(LiveStreamPlaylistListener listener) {
        this.listener = listener;
        process();
    }

    public enum ErrorType {
        NETWORK,
        STREAM_INFO
    }

    public interface LiveStreamPlaylistListener {
        void onComplete(LiveStreamInfo result, boolean isAdvertising);

        void onError(ErrorType type);
    }
}
