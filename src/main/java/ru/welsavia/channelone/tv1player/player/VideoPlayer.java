/*
 * Wraps an ExoPlayer instance behind the VideoPlayerView and VideoPlayerCallbacks interfaces.
 * prepareVideo builds the player, the track selector and an optional DRM session manager, then
 * turns a SourceInfo into a DASH, HLS or progressive media source and prepares it. The control
 * methods (start, pause, stop, seekTo, release) drive the player and a State kept by this class,
 * and each change goes to one PlayerCallbacks object plus a set of single-slot listeners. The
 * ExoPlayer event listener made during a build maps buffering, readiness, completion, errors,
 * track changes and timelines onto those listeners, and it re-prepares a live stream that fell
 * behind its window. A main-thread timer pushes position and UTC time once per second while
 * playing, and prepareVideo must run before any method that reads trackSelector.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.VitrinaTVPlayerApplication;
import ru.welsavia.channelone.tv1player.entities.Caption;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.TrackIndex;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.util.EventLogger;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.QualitySettingHelper;
import ru.welsavia.channelone.tv1player.util.StringUtils;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.util.hlsParser.CustomHlsPlaylistParserFactory;

public class VideoPlayer implements VideoPlayerView, VideoPlayerCallbacks {

    private static final String TAG = VideoPlayer.class.getSimpleName();

    /**
     * Static, so one bandwidth estimate is shared by every VideoPlayer instance and survives
     * player rebuilds; it feeds the player, the media and license data sources, and getBitrate.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Null-object callbacks: mVideoPlayerListener always points at some PlayerCallbacks, so calls
     * on it need no null checks, and setCallbacksListener(null) falls back to this instance.
     */
    private static final PlayerCallbacks mEmptyCallbacksListener = new PlayerCallbacks() {
        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onMute(boolean mutestate) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onStartSeek() {
        }

        @Override
        public void onPlaybackComplete() {
        }

        @Override
        public void onPreparing() {
        }

        @Override
        public void updateBufferingInfo(int bufferingPercent) {
        }

        @Override
        public void updateTimeInfo(int timeFull, int timeNow) {
        }

        @Override
        public void onMetadataUpdate(@Nullable Metadata metadata, String metadataText) {
        }
    };

    /**
     * Receives the coarse playback callbacks; setCallbacksListener replaces it wholesale, so only
     * one such listener is active at a time.
     */
    private PlayerCallbacks mVideoPlayerListener = mEmptyCallbacksListener;
    /**
     * Set only when a player error is not a behind-live-window error; nothing in this class resets
     * it, so it stays after later prepares.
     */
    private ErrorPlayer lastError; // Ошибка из плеера

    // Listeners

    /**
     * Менять значение, когда получены новые META данные
     */
    public interface OnMetadataChangeListener {
        void onMetadataChanged(@Nullable Metadata metadata, String metadataText);
    }

    /**
     * Each listener slot below starts as a no-op lambda so it can be called without checks; its
     * setter ignores null, so passing null keeps the current listener rather than clearing it.
     */
    private OnMetadataChangeListener mOnMetadataChangeListener = (metadata, metadataText) -> {
    };

    /**
     * Менять значение состояния плеера
     */
    public interface OnStateChangedListener {
        void onStateChanged(State state);
    }

    private OnStateChangedListener mOnStateChangedListener = state -> {
    };

    /**
     * Менять значение звука
     */
    public interface OnVolumeChangedListener {
        void onVolumeChanged(boolean isEnable);
    }

    private OnVolumeChangedListener mOnVolumeChangedListener = isEnable -> {
    };

    /**
     * Менять значение состояния буферизации
     */
    public interface OnBufferingChangedListener {
        void onBufferingChanged(boolean isBuffering);
    }

    private OnBufferingChangedListener mOnBufferingChangedListener = isBuffering -> {
    };

    /**
     * Получить список доступных качеств видео
     * Возвращает: список названий качеств и признак автовыбора качества
     */
    public interface OnAvailableQualitiesListener {
        void OnAvailableQualities(List<String> qualityNames, boolean autoQualityEnable);
    }

    private OnAvailableQualitiesListener mOnAvailableQualitiesListener = (qualityNames, autoQualityEnable) -> {
    };

    /**
     * Получить список доступных Субтитров
     */
    public interface OnCaptionsAvailableListener {
        void OnCaptionsAvailable(List<String> captionNames);
    }

    private OnCaptionsAvailableListener mOnCaptionsAvailableListener = (captionNames) -> {
    };

    /**
     * Слушать изменения статуса Субтитров (вкл/выкл)
     */
    public interface OnCaptionsChangeListener {
        void OnCaptionsChange(boolean isEnabled);
    }

    private OnCaptionsChangeListener mOnCaptionsChangeListener = isEnable -> {
    };

    /**
     * Получить максимально возможную длину видео
     */
    public interface OnDurationChangeListener {
        /**
         * Receives getDuration(), which is -1 when no player exists.
         */
        void OnDurationChange(Long duration);
    }

    private OnDurationChangeListener mOnDurationChangeListener = duration -> {
    };

    /**
     * Получить возникающие ошибки
     * см ErrorPlayer
     */
    public interface OnErrorListener {
        void OnError(ErrorPlayer last_error);
    }

    private OnErrorListener mOnErrorListener = last_error -> {
    };

    /**
     * Получить началось ли перемотки (or not) значение true/false
     */
    public interface OnSeekingListener {
        void OnSeeking(boolean isSeeking);
    }

    private OnSeekingListener mOnSeekingListener = isSeeking -> {
    };

    /**
     * Менять значение при смене качества видео
     */
    public interface OnQualityChangeListener {
        void OnQualityChange(String quality, boolean autoQualityEnable);
    }

    private OnQualityChangeListener mOnQualityChangeListener = (quality, autoQualityEnable) -> {
    };

    /**
     * Слушать выполнение функции перехода вперед
     */
    public interface OnSkipNextListener {
        void OnNext();
    }

    private OnSkipNextListener mOnNextListener = () -> {
    };

    /**
     * Слушать выполнение функции перехода назад
     */
    public interface OnSkipPreviousListener {
        void OnPrevious();
    }

    private OnSkipPreviousListener mOnPreviousListener = () -> {
    };

    /**
     * Получать текущее время UTC раз в секунду
     */
    public interface OnTimeUpdateListener {
        void OnTimeUpdate(Date date);
    }

    /**
     * Unlike the other listener slots this one starts as null, which is why the timer checks it
     * before each call.
     */
    private OnTimeUpdateListener mOnTimeUpdateListener = null;
    /**
     * Bound to the main looper, so the once-per-second timer and every callback it fires run on
     * the main thread, whichever thread calls startTimer.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This class's own view of the lifecycle, separate from ExoPlayer's playback state; it moves
     * through NULL on build and release, PREPARING, PREPARED, STARTED or PAUSED, STOPPED,
     * PLAYBACK_COMPLETED and ERROR, and each assignment is followed by a call to the state
     * listener.
     */
    private State mCurrentState = State.NULL;

    /**
     * Null before the first prepareVideo and after release(); the control methods check it and do
     * nothing while it is null, and prepareVideo builds a new one when it is null.
     */
    private SimpleExoPlayer mExoPlayer;

    /**
     * Must be set through setDisplay before prepareVideo builds a player, because the build
     * attaches the new player to this view.
     */
    private PlayerView mSimpleExoPlayerView;

    /**
     * Created with each player build; the quality and caption methods read its mapped track info,
     * so they require a prior prepareVideo.
     */
    private DefaultTrackSelector trackSelector;

    /**
     * Rebuilt only together with the player; buildMediaSource reads it, so a source prepared
     * without needRebuild reuses the DRM setup of the last build.
     */
    private DrmSessionManager drmSessionManager;

    /**
     * Loaded from saved settings on every build and replaced by setQuality; its auto flag chooses
     * adaptive or manual selection in changeContentQuality.
     */
    private Quality selectedQuality; // Качество видео

    // Handling good playback
    private boolean isBuffering = false;
    /**
     * True from the moment a source is prepared until the player first reaches READY; while it is
     * set, buffering changes are not reported on their own and READY triggers the prepared
     * callbacks.
     */
    private boolean isPreparing;

    /**
     * Kept so startAfterBehindLiveException can prepare the same source again.
     */
    private MediaSource currentMediaSource;
    private Player.EventListener playerEventListener;

    /**
     * One logger per build, tied to that build's track selector; prepareVideo also attaches it to
     * every new media source.
     */
    private EventLogger eventLogger;

    /**
     * An empty string makes prepareVideo fall back to a user agent derived from the app name.
     */
    private String mExternalUserAgent; //user-agent установленный извне

    /**
     * Reposts itself every 1000 ms until stopTimer removes it. startTimer removes a pending post
     * before posting, so only one chain runs.
     */
    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {

            // Duration and position go to the PlayerCallbacks first, then the current UTC date
            // goes to the optional time listener.
            sendTimeInfoToVideoPanel();

            if (mOnTimeUpdateListener != null) {
                mOnTimeUpdateListener.OnTimeUpdate(TimeUtils.getUTCdatetimeAsDate());
            }

            // Re-posting at the end, rather than on a fixed-rate schedule, means each tick starts
            // 1000 ms after the previous one finished, so slow listeners stretch the interval.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The user agent is stored as given; prepareVideo calls isEmpty on it, so it must not be null.
     */
    public VideoPlayer(String userAgent) {
        mExternalUserAgent = userAgent;
    }

    /**
     * Создание менеджера DRM-сессий (API 18+)
     */
    private DrmSessionManager buildDrmSessionManagerV18(UUID uuid,
                                                                              String licenseUrl, String[] keyRequestPropertiesArray, String mUserAgent) throws UnsupportedDrmException {
        // License requests go through an HTTP data source that sends the given user agent and
        // reports its transfers to the shared bandwidth meter.
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(mUserAgent, true));

        // The array is read as alternating name and value entries, and the loop stops at length -
        // 1, so an odd trailing entry is ignored: ["A", "1", "B", "2", "C"] sets A=1 and B=2 and
        // drops "C", while a null array adds no headers.
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }

        // FrameworkMediaDrm.newInstance throws UnsupportedDrmException when the device lacks the
        // scheme, and that exception propagates to getDrmSessionManager.
        return new DefaultDrmSessionManager(uuid,
                FrameworkMediaDrm.newInstance(uuid), drmCallback, null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(String userAgent, boolean useBandwidthMeter) {
        // When useBandwidthMeter is false the factory gets no meter, so its transfers do not
        // affect the shared estimate.
        return new DefaultHttpDataSourceFactory(userAgent, useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Построение правильного медиаисточника исходя из типа
     */
    private MediaSource buildMediaSource(String userAgent, Uri uri, @Nullable String overrideExtension) {

        // The stream type comes from the URI unless an extension override is given; the override
        // is turned into a bare file name, so "m3u8" becomes ".m3u8" and maps to C.TYPE_HLS, and
        // "mpd" maps to C.TYPE_DASH.
        int type;
        if (TextUtils.isEmpty(overrideExtension)) {
            type = Util.inferContentType(uri);
        } else {
            type = Util.inferContentType("." + overrideExtension);
        }

        // Media data is fetched through the application object's data source factory with the
        // shared bandwidth meter, which lets adaptive selection and getBitrate see the download
        // speed.
        DataSource.Factory mediaDataSourceFactory = VitrinaTVPlayerApplication.getInstance()
                .buildDataSourceFactory(userAgent, BANDWIDTH_METER);
        // DASH and HLS sources receive the current DRM session manager, which is null when no DRM
        // was configured, and progressive sources get none; any other type, such as C.TYPE_SS,
        // reaches default and throws IllegalStateException out of prepareVideo.
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mediaDataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                // HLS playlists are parsed by the custom parser factory rather than the library
                // default.
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .setPlaylistParserFactory(new CustomHlsPlaylistParserFactory())
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Установить качество видео
     */
    private void changeContentQuality() {
        // selectedQuality must be set before this runs; prepareVideo loads it before the first
        // call.
        if (selectedQuality.isAutoQualityEnable()) {
            setAutoQuality();
        } else {
            setManualQuality();
        }
    }

    /**
     * Выбрать качество видео вручную
     */
    private void setManualQuality() {
        // Returns quietly when no player was built or while getCurrentMappedTrackInfo is still
        // null; onTracksChanged calls changeContentQuality again later, so the override is applied
        // then.
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        // getTrackIndex picks one track of the first video group from the saved bitrate; a null
        // result means no video group or no tracks, and nothing is overridden.
        TrackGroupArray videoTrackGroups = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_VIDEO);
        TrackIndex trackIndex = getTrackIndex(videoTrackGroups);
        if (trackIndex == null) {
            return;
        }
        if (trackIndex.isGroupFound() && trackIndex.isTrackFound()) {
            Loggi.e(TAG, "Switched to=" + trackIndex.getBitrateKbs());
            // The override pins the video renderer to exactly this track, so adaptive switching
            // stays off until setAutoQuality clears it.
            final DefaultTrackSelector.SelectionOverride override =
                    new DefaultTrackSelector.SelectionOverride(trackIndex.getGroupIndex(), trackIndex.getTrackIndex());
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setSelectionOverride(trackIndex.getGroupIndex(), videoTrackGroups, override));
        }
    }

    /**
     * Установить авто качество видео
     */
    private void setAutoQuality() {
        // Clearing every override hands all renderers back to the adaptive factory from
        // getAdaptiveTrackSelector; this also drops any non-video override.
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .clearSelectionOverrides());
    }

    /**
     * Получить все доступные варианты качества видео
     */
    @Override
    public List<Quality> getAvailableQualities() {
        // Lists every track of every group on the video renderer, unlike getTrackIndex, which
        // looks only at group 0; each entry has its auto flag false, and the list is empty before
        // tracks are mapped.
        List<Quality> result = new ArrayList<>();

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            TrackGroupArray videoGroup = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_VIDEO);
            for (int groupIndex = 0; groupIndex < videoGroup.length; groupIndex++) {
                TrackGroup group = videoGroup.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    Format format = group.getFormat(trackIndex);
                    result.add(new Quality(getQualityString(format), format.height, format.width, format.bitrate, false));
                    Loggi.d(TAG, "Quality [" + trackIndex + "]" + Format.toLogString(format));
                }
            }
        }

        return result;
    }

    private String getQualityString(Format format) {
        // For a track of height 720 and bitrate 1,500,000 the label is "720p (1464.0 kbs)": the
        // integer quotient 1464 is passed through Math.ceil, which yields a double.
        return format.height + "p (" + Math.ceil(format.bitrate / 1024) + " kbs)";
    }

    /**
     * Получить строковые показатели качеств видео
     */
    private List<String> getAvailableQualitiesNames() {
        // Names come out in the same group and track order as getAvailableQualities.
        List<String> result = new ArrayList<>();
        List<Quality> availableQualities = getAvailableQualities();
        for (Quality quality : availableQualities) {
            result.add(quality.getQuality());
        }
        return result;
    }


    /**
     * Получить все доступные субтитры
     */
    @Override
    public List<Caption> getAvailableCaptions() {
        // Collects every track on the text renderer; the label is the format's log string, and the
        // format's language is passed alongside it.
        List<Caption> result = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            TrackGroupArray videoGroup = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_TEXT);
            for (int groupIndex = 0; groupIndex < videoGroup.length; groupIndex++) {
                TrackGroup group = videoGroup.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    Format format = group.getFormat(trackIndex);
                    result.add(new Caption(Format.toLogString(format), format.language));
                    Loggi.d(TAG, "Caption [" + trackIndex + "]" + Format.toLogString(format));
                }
            }
        }
        return result;
    }

    /**
     * Получить строковые значения всех доступных субтитров
     */
    private List<String> getAvailableCaptionsNames() {
        // Labels keep the order of getAvailableCaptions, so an index into this list matches an
        // index into that one.
        List<String> result = new ArrayList<>();
        List<Caption> availableCaptions = getAvailableCaptions();
        for (Caption caption : availableCaptions) {
            result.add(caption.getLabel());
        }
        return result;
    }

    @Override
    public void setCaptions(Caption caption) {

    }

    /**
     * Установить видео для плеера
     */
    @Override
    public void setDisplay(PlayerView videoView) {
        // The view is attached only when prepareVideo builds a player, so a view set afterwards is
        // not connected until the next rebuild.
        mSimpleExoPlayerView = videoView;
    }


    /**
     * Подготовить видео в плеере, установить, включить для дальнейшего воспроизведения
     *
     * @param hasStartPosition - задана начальная позиция воспроизведения
     * @param needRebuild     - необходимо пересоздание плеера
     * @param sourceInfo      - параметры медиаисточника для подключения
     * @param mediaDrmSources - параметры для подключения DRM
     */
    @Override
    public void prepareVideo(Context context,
                             boolean hasStartPosition,
                             boolean needRebuild,
                             SourceInfo sourceInfo,
                             @Nullable DrmInfo mediaDrmSources) {

        // The user agent is chosen on every call, but DRM license requests keep the one chosen
        // when the player was built.
        String userAgent;
        if (mExternalUserAgent.isEmpty()) {
            userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        } else {
            userAgent = mExternalUserAgent;
        }

        // A new player is built on the first call, after release(), or on request; otherwise the
        // existing player, selector, listeners and DRM manager are reused and only a new source is
        // prepared, so mediaDrmSources is not read in that case.
        if (mExoPlayer == null || needRebuild) {
            // The player being replaced is released first, so it stops playing and frees its
            // codecs and threads.
            if (mExoPlayer != null) mExoPlayer.release();

            // A one-element array so the anonymous listener below can clear the flag; it is
            // created per build, so each new player sends the start-time header again.
            final boolean[] sendFirstMetadataHeader = {true};

            AdaptiveTrackSelection.Factory adaptiveTrackSelection = getAdaptiveTrackSelector();

            trackSelector = new DefaultTrackSelector(adaptiveTrackSelection);

            // The quality is read before the selector is first used so changeContentQuality can
            // apply it; with no mapped tracks yet, a manual choice takes effect on the first
            // onTracksChanged.
            selectedQuality = QualitySettingHelper.getSavedQuality();

            changeContentQuality();

            eventLogger = new EventLogger(trackSelector);

            // Reset first so a rebuild without DRM info does not keep the previous build's
            // manager.
            drmSessionManager = null;
            if (mediaDrmSources != null) {
                drmSessionManager = getDrmSessionManager(mediaDrmSources, userAgent);
            }

            // Extension renderers are off, so only the platform's built-in decoders are used.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

            // The player shares this selector and the static bandwidth meter, so its track choices
            // match getAvailableQualities and its estimates match getBitrate.
            mExoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).setBandwidthMeter(BANDWIDTH_METER).build();
            // Reporting NULL here tells listeners that a fresh player exists; PREPARING follows at
            // the end of this method.
            mCurrentState = State.NULL;
            mOnStateChangedListener.onStateChanged(mCurrentState);

            playerEventListener = new Player.EventListener() {

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Если начат просмотр прямой трансляции и возникла ошибка BehindLiveWindow,
                    // это значит, что просмотр начат в прошлом - перезапускаем плеер
                    if (isBehindLiveWindow(error)) {
                        startAfterBehindLiveException();
                    } else {
                        // Order matters to listeners: ERROR is reported, then release() reports
                        // NULL and clears mExoPlayer, and only after that do onError and OnError
                        // fire, so getCurrentState already returns NULL inside those callbacks.
                        stopTimer();
                        mCurrentState = State.ERROR;
                        mOnStateChangedListener.onStateChanged(mCurrentState);
                        release();
                        mVideoPlayerListener.onError(error);
                        // The ErrorPlayer carries the library's error type, the message of the
                        // error's cause, and true.
                        lastError = new ErrorPlayer(error.type, error.getCause().getMessage(), true);
                        mOnErrorListener.OnError(lastError);
                    }
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }


                @Override
                public void onTimelineChanged(Timeline source, Object manifest, int reason) {

                    // For DASH the time sent is the window start plus the playback position; a
                    // window starting at 1,000,000 ms with position 5,000 ms gives 1,005,000, sent
                    // as formatted date text to the metadata listener and as a whole-number string
                    // to the callbacks.
                    if (manifest instanceof DashManifest) {

                        Timeline.Window timelineWindow = source.getWindow(getCurrentWindowIndex(), new Timeline.Window());
                        long started = timelineWindow.windowStartTimeMs;
                        long currentPosition = getCurrentPosition();
                        double time = started + currentPosition;

                        SimpleDateFormat fullDataPlusMillisFormat = TimeUtils.getFullDataSimpleDateFormat();
                        String dateText = fullDataPlusMillisFormat.format(time);

                        mOnMetadataChangeListener.onMetadataChanged(null, dateText);
                        mVideoPlayerListener.onMetadataUpdate(null, String.format(TimeUtils.LOCALE_RU, "%.0f", time));
                    }

                    // Runs on every timeline change until the flag clears, sending the position in
                    // the first period as date text and as a plain number; the first call that
                    // sees more than 4000 ms still sends before clearing, so 3500 sends and keeps
                    // the flag, 4200 sends and clears it, and later changes send nothing from
                    // here.
                    if (sendFirstMetadataHeader[0]) {
                        // как только интервал времени перешел 4000 милисекунд - перестаем отправлять pdt из стартового текущего времени
                        // Заменяем стартовое время на текущее до того как пройдет четыре секунды воспроизведения
                        try {
                            long time = mExoPlayer.getCurrentTimeline()
                                    .getWindow(mExoPlayer.getCurrentWindowIndex(),
                                            new Timeline.Window()).getPositionInFirstPeriodMs();


                            if (time > 4000) {
                                sendFirstMetadataHeader[0] = false;
                            }

                            SimpleDateFormat fullDataPlusMillisFormat = TimeUtils.getFullDataSimpleDateFormat();
                            String dateText = fullDataPlusMillisFormat.format(time);

                            mOnMetadataChangeListener.onMetadataChanged(null, dateText);
                            mVideoPlayerListener.onMetadataUpdate(null, String.format(TimeUtils.LOCALE_RU, "%d", time));
                        } catch (Exception e) {
                            // Failures are logged and swallowed here, so a problem reading the
                            // timeline never reaches onPlayerError.
                            Loggi.e("METADATA_LISTEN_ERROR", e);
                        }
                    }
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    // Auto detect quality changes
                    changeContentQuality();
                    logUsedTracks(trackSelections);

                    // In auto mode the current bandwidth estimate is stored as the quality's
                    // bitrate and saved as the default preset each time tracks change.
                    if (selectedQuality.isAutoQualityEnable()) {
                        selectedQuality.setBitrate(BANDWIDTH_METER.getBitrateEstimate());
                        QualitySettingHelper.saveDefaultQualityPreset(selectedQuality);
                    }
                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    //Event when buffering Ready to play
                    if (playbackState == Player.STATE_BUFFERING) {
                        isBuffering = true;
                        if (!isPreparing)
                            mOnBufferingChangedListener.onBufferingChanged(isBuffering);
                    }

                    // A rebuffer after the prepare ends as soon as the player leaves BUFFERING.
                    if (!isPreparing && isBuffering && playbackState != Player.STATE_BUFFERING) {
                        isBuffering = false;
                        mOnBufferingChangedListener.onBufferingChanged(isBuffering);
                    }

                    // Only the first READY after a prepare lands here, because isPreparing is
                    // cleared: prepare, then BUFFERING (isBuffering true, no callback), then READY
                    // reports PREPARED, buffering false, duration, qualities and captions; a later
                    // BUFFERING and READY only toggle the buffering listener.
                    if (isPreparing && playbackState == Player.STATE_READY) {

                        isBuffering = false;
                        isPreparing = false;
                        mCurrentState = State.PREPARED;
                        mVideoPlayerListener.onPrepared();
                        // Captions start disabled on every prepare; a caller must call
                        // enableTextSubtitle after PREPARED to show them.
                        disableTextSubtitle();
                        mOnStateChangedListener.onStateChanged(mCurrentState);
                        mOnBufferingChangedListener.onBufferingChanged(isBuffering);
                        // Duration is read once the player is READY, when it can report it.
                        mOnDurationChangeListener.OnDurationChange(getDuration());
                        mOnAvailableQualitiesListener.OnAvailableQualities(getAvailableQualitiesNames(), selectedQuality.isAutoQualityEnable());
                        mOnCaptionsAvailableListener.OnCaptionsAvailable(getAvailableCaptionsNames());

                    }

                    // The timer stops before the final time push, so the panel gets one last
                    // duration and position and no further ticks.
                    if (playbackState == Player.STATE_ENDED) {
                        mCurrentState = State.PLAYBACK_COMPLETED;
                        mOnStateChangedListener.onStateChanged(mCurrentState);
                        stopTimer();
                        sendTimeInfoToVideoPanel();
                        mVideoPlayerListener.onPlaybackComplete();
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }
            };

            // The same EventLogger receives player events and metadata here, and media source and
            // DRM events once prepareVideo attaches it to each source.
            mExoPlayer.addListener(playerEventListener);
            mExoPlayer.addListener(eventLogger);
            mExoPlayer.addMetadataOutput(eventLogger);

            // Each ID3 text frame in a metadata batch produces its own calls, so a batch with two
            // text frames notifies both listeners twice.
            mExoPlayer.addMetadataOutput(metadata -> {
                for (int i = 0; i < metadata.length(); i++) {
                    Metadata.Entry entry = metadata.get(i);
                    if (entry instanceof TextInformationFrame) {
                        TextInformationFrame textFrame = (TextInformationFrame) entry;
                        Log.d(TAG,
                                String.format("%s: value=%s", textFrame.id,
                                        textFrame.value));
                        mOnMetadataChangeListener.onMetadataChanged(metadata, textFrame.value);

                        // The callbacks get the frame value as converted by
                        // TimeUtils.fullUtcDateToMills when that returns non-null, otherwise the
                        // raw frame value.
                        String dateText = TimeUtils.fullUtcDateToMills(textFrame.value);
                        if (dateText == null) {
                            dateText = textFrame.value;
                        }

                        mVideoPlayerListener.onMetadataUpdate(metadata, dateText);
                    }
                }
            });

            // Attaching here is why setDisplay must come first; playWhenReady false keeps the
            // prepared stream paused until start().
            mSimpleExoPlayerView.setPlayer(mExoPlayer);
            mExoPlayer.setPlayWhenReady(false);
        }

        final VideoType videoType = sourceInfo.getVideoType();
        // The video type becomes an extension override; when it is empty, buildMediaSource infers
        // the type from the URL itself.
        final String extension = StringUtils.convertVideoTypeToExtension(videoType);

        currentMediaSource = buildMediaSource(
                userAgent,
                Uri.parse(sourceInfo.getVideoUrl()),
                extension);

        // new Handler() binds to the calling thread's looper, so prepareVideo must run on a thread
        // that has one, normally the main thread.
        currentMediaSource.addEventListener(
                new Handler(),
                eventLogger);
        currentMediaSource.addDrmEventListener(new Handler(), eventLogger);

        // isPreparing is set before prepare so that the BUFFERING and READY states it triggers are
        // handled by the preparation branch of onPlayerStateChanged.
        isPreparing = true;
        mCurrentState = State.PREPARING;
        mOnStateChangedListener.onStateChanged(mCurrentState);
        mVideoPlayerListener.onPreparing();
        // hasStartPosition does not change playWhenReady here. It only decides whether the previous
        // position and state are reset: true keeps them, false resets both.
        mExoPlayer.prepare(currentMediaSource, !hasStartPosition, !hasStartPosition);
    }

    /**
     * логгируем информацию об использованных треках
     */
    private void logUsedTracks(TrackSelectionArray trackSelections) {
        // Entries are null for renderers with no selection and are skipped; the rest are cast to
        // ExoTrackSelection to read the chosen format.
        for (TrackSelection trackSelection : trackSelections.getAll()) {
            if (trackSelection != null) {
                Loggi.d(TAG, ((ExoTrackSelection) trackSelection).getSelectedFormat().toString());
            }
        }
    }

    /**
     * Получить параметры для настроек медиапотока, контролирует буфер
     */
    @NonNull
    public AdaptiveTrackSelection.Factory getAdaptiveTrackSelector() {
        // The three durations are in milliseconds; a bandwidth fraction of 0.75 means that, with
        // an estimate of 4,000,000 bps, only tracks up to about 3,000,000 bps are treated as
        // affordable.
        return new AdaptiveTrackSelection.Factory(10000, 25000,
                25000, 0.75f /* bandwidthFraction */, 0.75f /* bufferedFraction */, Clock.DEFAULT);
    }

    /**
     * параметры для подключения DRM
     */
    private DrmSessionManager getDrmSessionManager(DrmInfo mediaDrmSources, String userAgent) {
        String mDrmLicenseUrl = mediaDrmSources.getDrmLicenseUrl();
        String[] mDrmKeyRequestProperties = mediaDrmSources.getDrmKeyRequestProperties();

        DrmSessionManager drmSessionManager = null;
        // Below API 18, or when the device lacks the scheme (the exception is logged), this
        // returns null and the source is built without a DRM session manager.
        if (Util.SDK_INT < 18) {
            drmSessionManager = null;
        } else {
            try {
                drmSessionManager = buildDrmSessionManagerV18(
                        mediaDrmSources.getDrmSchemeUuid(),
                        mDrmLicenseUrl,
                        mDrmKeyRequestProperties, userAgent);
            } catch (UnsupportedDrmException e) {
                Loggi.e("UnsupportedDrmException: ", e);
            }
        }

        return drmSessionManager;
    }

    @Override
    public void next() {
        // Navigation is delegated entirely to the listener; the player itself does not change its
        // source.
        mOnNextListener.OnNext();

    }

    @Override
    public void previous() {
        mOnPreviousListener.OnPrevious();
    }

    @Override
    public void start() {
        if (mExoPlayer != null) {
            try {
                // The state becomes STARTED at once, even if the player is still buffering after
                // this call.
                mExoPlayer.setPlayWhenReady(true);
                int state = mExoPlayer.getPlaybackState();

                // PAUSED must be read before the state is overwritten, since it decides between
                // onResume and onStarted.
                boolean isPauseState = (mCurrentState == State.PAUSED);

                mCurrentState = State.STARTED;
                mOnStateChangedListener.onStateChanged(mCurrentState);

                // Вызов колбэков в зависимости от того, является ли этот момент
                // продолжением воспроизведения после паузы или началом нового воспроизведения
                if (isPauseState) {
                    mVideoPlayerListener.onResume();
                } else {
                    mVideoPlayerListener.onStarted();
                }

                // startTimer clears any pending tick first, so calling start twice does not create
                // two timers.
                startTimer();

            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void stop() {
        if (mExoPlayer != null) {
            try {
                stopTimer();
                // The player instance is kept, so a later prepareVideo without needRebuild reuses
                // it.
                mExoPlayer.stop();
                mCurrentState = State.STOPPED;
                mOnStateChangedListener.onStateChanged(mCurrentState);
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void pause() {
        if (mExoPlayer != null) {
            try {
                // Pausing also stops the once-per-second time updates until start() runs again.
                stopTimer();
                mExoPlayer.setPlayWhenReady(false);

                int state = mExoPlayer.getPlaybackState();
                mCurrentState = State.PAUSED;
                mOnStateChangedListener.onStateChanged(mCurrentState);


                mVideoPlayerListener.onPause();

            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void release() {
        // With no player, a call only stops the timer; the state stays as it was and no listener
        // fires.
        stopTimer();

        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mCurrentState = State.NULL;
            mOnStateChangedListener.onStateChanged(mCurrentState);
            // Clearing the field turns the control methods into no-ops and makes the next
            // prepareVideo build a new player.
            mExoPlayer = null;
        }
    }

    @Override
    public void seekTo(long newPosition) {
        if (mExoPlayer != null) {
            try {
                mExoPlayer.seekTo(newPosition);
                mOnSeekingListener.OnSeeking(true);

                // After the seek the current state decides which callback is repeated, onPause for
                // PAUSED and onStarted for any other state, and the time panel is updated at once
                // rather than at the next tick.
                State currentState = getCurrentState();

                if (currentState == State.PAUSED) {
                    mVideoPlayerListener.onPause();
                } else {
                    mVideoPlayerListener.onStarted();
                }

                sendTimeInfoToVideoPanel();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Перемотка на значение хранящееся в вспомогательной утилите PlaybackPosition
     *
     * @param playbackPosition utility-класс содержащий данные с окном воспроизведения
     */
    @Override
    public void seekTo(PlaybackPosition playbackPosition) {
        if (mExoPlayer != null) {
            try {
                // Seeks to a position inside a given timeline window; the follow-up callbacks
                // match those of seekTo(long).
                mExoPlayer.seekTo(playbackPosition.getWindowIndex(),
                        playbackPosition.getPositionMs());

                mOnSeekingListener.OnSeeking(true);

                State currentState = getCurrentState();

                if (currentState == State.PAUSED) {
                    mVideoPlayerListener.onPause();
                } else {
                    mVideoPlayerListener.onStarted();
                }

                sendTimeInfoToVideoPanel();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Включить/выключить звук
     */
    @Override
    public void setVolumeEnabled(boolean state) {
        if (mExoPlayer != null) {
            try {
                // Volume is either full (1.0) or silent (0.0), with no level in between.
                mExoPlayer.setVolume(state ? 1.0f : 0.0f);

                // onMute receives the inverted flag, so enabling sound reports onMute(false) while
                // OnVolumeChanged gets true.
                mVideoPlayerListener.onMute(!state);
                mOnVolumeChangedListener.onVolumeChanged(state);
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public State getCurrentState() {
        return mCurrentState;
    }

    @Override
    public ErrorPlayer getLastError() {
        return lastError;
    }

    @Override
    public Quality getQuality() {
        return selectedQuality;
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 when no player exists or when the call throws.
        if (mExoPlayer != null) {
            try {
                return mExoPlayer.getCurrentPosition();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        // -1 means no player exists.
        if (mExoPlayer != null) {
            return mExoPlayer.getBufferedPosition();
        }

        return -1;
    }

    @Override
    public long getDuration() {
        if (mExoPlayer != null) {
            // The library reports C.TIME_UNSET while the duration is not known.
            return mExoPlayer.getDuration();
        }

        return -1;
    }


    @Override
    public int getCurrentWindowIndex() {
        if (mExoPlayer != null) {
            try {
                return mExoPlayer.getCurrentWindowIndex();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
        return 0;
    }


    @Override
    public boolean getVolumeMuteState() {
        // Returns true only when the volume is exactly 1.0, which setVolumeEnabled(true) sets;
        // with no player, or after setVolumeEnabled(false), it returns false.
        float currentVolume = 0;
        if (mExoPlayer != null) {
            currentVolume = mExoPlayer.getVolume();
        }

        return currentVolume == 1;
    }

    @Override
    public void sendTimeInfoToVideoPanel() {
        if (mExoPlayer != null) {
            // Duration and position are narrowed to int milliseconds, which holds values up to
            // 2,147,483,647 ms, about 596 hours.
            mVideoPlayerListener.updateTimeInfo((int) mExoPlayer.getDuration(),
                    (int) mExoPlayer.getCurrentPosition());
        }
    }

    /**
     * Получить предпочтительную полосу пропускания для воспроизведения медиапотока.
     */
    @Override
    public long getBandwidth() {
        // Returns the selector's maximum video bitrate parameter, which nothing in this class
        // sets, so it stays at the selector's default; requires a built selector.
        return trackSelector.getParameters().maxVideoBitrate;
    }

    @Override
    public long getBitrate() {
        // Comes from the shared static meter, so it reflects downloads made by any instance.
        return BANDWIDTH_METER.getBitrateEstimate();
    }

    /**
     * Состояние записи буфера
     */
    @Override
    public boolean getBufferingSate() {
        return isBuffering;
    }

    /**
     * Запустить ежесекундное обновление времени воспроизведения
     */
    @Override
    public void startTimer() {
        // Removing first keeps at most one tick pending, and post runs the first tick right away
        // rather than after one second.
        mHandler.removeCallbacks(mTimer);
        mHandler.post(mTimer);
    }

    /**
     * Остановить ежесекундное обновление времени воспроизведения
     */
    @Override
    public void stopTimer() {
        mHandler.removeCallbacks(mTimer);
    }

    /**
     * Добавить колбэки для отображения состояния воспроизведения плеера
     * Установка колбэка в случае нового назначения затирает предыдущий внешний колбэк и
     * заменяет само собой
     */
    @Override
    public void setCallbacksListener(PlayerCallbacks videoPlayerListener) {
        // Unlike the other setters, null is accepted here and resets to the no-op callbacks.
        if (videoPlayerListener != null) {
            mVideoPlayerListener = videoPlayerListener;
        } else {
            mVideoPlayerListener = mEmptyCallbacksListener;
        }

    }

    @Override
    public void setOnMetadataChangeListener(OnMetadataChangeListener listener) {
        if (listener != null) {
            mOnMetadataChangeListener = listener;
        }
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        if (listener != null) {
            mOnStateChangedListener = listener;
        }
    }

    /**
     * Получить значение, звук включен, либо нет
     */
    @Override
    public void setOnVolumeChangedListener(OnVolumeChangedListener listener) {
        if (listener != null) {
            mOnVolumeChangedListener = listener;
        }
    }

    @Override
    public void setOnBufferingChangedListener(OnBufferingChangedListener listener) {
        if (listener != null) {
            mOnBufferingChangedListener = listener;
        }
    }

    @Override
    public void setOnAvailableQualitiesListener(OnAvailableQualitiesListener listener) {
        if (listener != null) {
            mOnAvailableQualitiesListener = listener;
        }
    }

    @Override
    public void setOnCaptionsAvailableListener(OnCaptionsAvailableListener listener) {
        if (listener != null) {
            mOnCaptionsAvailableListener = listener;
        }
    }

    @Override
    public void setOnCaptionsChangeListener(OnCaptionsChangeListener listener) {
        if (listener != null) {
            mOnCaptionsChangeListener = listener;
        }
    }

    @Override
    public void setOnDurationChangeListener(OnDurationChangeListener listener) {
        if (listener != null) {
            mOnDurationChangeListener = listener;
        }
    }


    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        if (listener != null) {
            mOnErrorListener = listener;
        }
    }

    @Override
    public void setOnSeekingListener(OnSeekingListener listener) {
        if (listener != null) {
            mOnSeekingListener = listener;
        }
    }

    @Override
    public void setOnQualityChangeListener(OnQualityChangeListener listener) {
        if (listener != null) {
            mOnQualityChangeListener = listener;
        }
    }

    @Override
    public void setOnSkipNextListener(OnSkipNextListener listener) {
        if (listener != null) {
            mOnNextListener = listener;
        }
    }

    @Override
    public void setOnSkipPreviousListener(OnSkipPreviousListener listener) {
        if (listener != null) {
            mOnPreviousListener = listener;
        }
    }

    @Override
    public void setOnTimeUpdateListener(OnTimeUpdateListener listener) {
        // Passing null does not remove a time listener already set; once set, it is called on
        // every timer tick.
        if (listener != null) {
            mOnTimeUpdateListener = listener;
        }
    }

    /**
     * Декодирование ошибки, пришедшей с плеера
     * Если исключение вызвано пытаемся восстановить трансляцию
     */
    private boolean isBehindLiveWindow(Exception exception) {
        // Only source errors are examined; the cause chain is walked to any depth, so a
        // BehindLiveWindowException wrapped inside other exceptions still counts.
        if (!(exception instanceof ExoPlaybackException)) {
            return false;
        }
        ExoPlaybackException playbackException = (ExoPlaybackException) exception;
        if (playbackException.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = playbackException.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private void startAfterBehindLiveException() {
        // Recovery stays inside this player: no ERROR is reported, the same source is prepared
        // again with position and state reset, and the PREPARING state makes the next READY fire
        // the prepared callbacks again.
        stopTimer();

        isPreparing = true;

        mCurrentState = State.PREPARING;
        mOnStateChangedListener.onStateChanged(mCurrentState);
        mVideoPlayerListener.onPreparing();

        mExoPlayer.seekTo(-1L);
        mExoPlayer.prepare(currentMediaSource, true, true);
    }

    @Override
    public void setQuality(final Quality quality) {
        // The choice is applied at once but not saved here; only auto mode saves a preset, in
        // onTracksChanged, and an auto choice needs a prior prepareVideo because setAutoQuality
        // uses trackSelector directly.
        selectedQuality = quality;
        // The listener is told before the selection changes.
        mOnQualityChangeListener.OnQualityChange(selectedQuality.getQuality(), quality.isAutoQualityEnable());
        changeContentQuality();
    }


    /**
     * Considers only group 0. Tracks are sorted by ascending bitrate, and null is returned when
     * there is no video group (an audio-only stream) or the group has no tracks.
     */
    @Nullable
    private TrackIndex getTrackIndex(final TrackGroupArray videoTrackGroups) {
        if (videoTrackGroups.length == 0) {
            return null;
        }

        // Search for the desired track.
        List<TrackIndex> sortedTracks = new ArrayList<>();
        // Only the first group is searched; each track keeps group index 0 and its position in
        // that group, so the override can address it.
        TrackGroup group = videoTrackGroups.get(0);
        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
            Format format = group.getFormat(trackIndex);
            sortedTracks.add(new TrackIndex(0, trackIndex, format.bitrate));
        }

        // The thresholds below are 614,400 and 1,228,800: a saved bitrate of 500,000 takes the
        // lowest track, 2,000,000 the highest, and 900,000 goes to getNormalQualityFromList.
        Collections.sort(sortedTracks, (lhs, rhs) -> lhs.getBitrateKbs() - rhs.getBitrateKbs());

        // Выбрать вариант качества по сохранённому битрейту
        if (selectedQuality.getBitrate() <= 600 * 1024) {
            // Когда пользовательское качество ниже либо равно 600kbsm
            // - устанавливаем минимальное значение, каким бы оно не было
            return sortedTracks.size() > 0 ? sortedTracks.get(0) : null;

        } else if (selectedQuality.getBitrate() > 1200 * 1024) {
            // Когда пользовательское качество выше 1200kbsm
            // - устанавливаем максимальное значение, каким бы оно не было
            return sortedTracks.size() > 0 ? sortedTracks.get(sortedTracks.size() - 1) : null;
        } else {
            // Если предыдущие условия не подходят, ищем нормальное значение
            return getNormalQualityFromList(sortedTracks);
        }
    }

    @Nullable
    private TrackIndex getNormalQualityFromList(List<TrackIndex> sortedTracks) {
        // Sorting uses getBitrateKbs while this range check uses getBitrate; the first sorted
        // track above 614,400 and at most 1,228,800 wins, so tracks of 400,000, 800,000 and
        // 1,000,000 give 800,000, while 400,000 and 2,000,000 match nothing and the lowest,
        // 400,000, is returned.
        for (TrackIndex trackIndex : sortedTracks) {
            if (trackIndex.getBitrate() > 600 * 1024
                    && trackIndex.getBitrate() <= 1200 * 1024) {
                return trackIndex;
            }
        }
        return sortedTracks.size() > 0 ? sortedTracks.get(0) : null;
    }

    private TrackGroupArray getTrackGroupArray(final MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
                                               int type) {
        // Only the first renderer of the requested type is used, and an empty array comes back
        // when none matches, which callers treat as no tracks; it reads mExoPlayer, so a built
        // player is required.
        TrackGroupArray trackGroupArray = new TrackGroupArray();
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            if (mExoPlayer.getRendererType(rendererIndex) == type) {
                trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
                break;
            }
        }
        return trackGroupArray;
    }

    @Override
    public void enableTextSubtitle() {
        // Requires a built trackSelector, and does nothing until tracks are mapped.
        final MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) {
            return;
        }

        // Each text renderer that has tracks is enabled and OnCaptionsChange(true) fires once for
        // each such renderer; with none, nothing fires.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0 && mExoPlayer != null
                    && mExoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                trackSelector.setParameters(trackSelector.buildUponParameters()
                        .setRendererDisabled(i, false));
                mOnCaptionsChangeListener.OnCaptionsChange(true);
            }
        }
    }

    @Override
    public void disableTextSubtitle() {
        final MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        // Mirrors enableTextSubtitle: each text renderer with tracks is disabled and reported
        // through OnCaptionsChange(false).
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                int trackType = mExoPlayer.getRendererType(i);
                switch (trackType) {
                    case C.TRACK_TYPE_TEXT:
                        trackSelector.setParameters(trackSelector.buildUponParameters()
                                .setRendererDisabled(i, true));

                        mOnCaptionsChangeListener.OnCaptionsChange(false);
                        break;
                }
            }
        }
    }

    public enum ErrorCode {
        ADVERT,
        MAIN_VIDEO,
        NETWORK,
        LIVE_STREAM,
        REMOTE_CONFIG
    }

    public enum State {
        NULL,
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYBACK_COMPLETED,
        ERROR,
        ADVERT,
        RESTRICTION
    }
}
