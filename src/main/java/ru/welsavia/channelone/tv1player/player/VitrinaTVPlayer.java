/*
 * Runs one playback session on a single VideoPlayer that plays both main content and ad creatives,
 * with presenters that drive a main video panel and an ad panel in turn. start() stores the data
 * source and listener, builds the per-placement ad lists, starts restriction observation and the
 * stream-metadata listener, then opens the pre-roll chain or shows the main video. Main-video
 * completion leads to post-roll, a play click after a long pause leads to pause-roll, and stream
 * timestamps lead to mid-roll; each slot walks its ad list by a position index and returns to
 * content through a finish method. getState reports ADVERT or RESTRICTION from shared flags ahead
 * of the player's own state. Almost every path reads the data source and the listener, so start()
 * must run before the others, and stop() tears everything down.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.ui.PlayerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;

import ru.welsavia.admodule.Ad;
import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.AdManager;
import ru.welsavia.admodule.AdManagerListener;
import ru.welsavia.admodule.NoBanner;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.channelone.tv1player.VitrinaTVPlayerApplication;
import ru.welsavia.channelone.tv1player.api.model.AdInjection;
import ru.welsavia.channelone.tv1player.entities.AdSlot;
import ru.welsavia.channelone.tv1player.entities.Cdn;
import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.exceptions.WrongAdPositionException;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.VitrinaPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.publicAPI.AnalyticsTrackerCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.VitrinaStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.VitrinaStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType;
import ru.welsavia.channelone.tv1player.util.AdSlotQueueKeeper;
import ru.welsavia.channelone.tv1player.util.LogHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.VitrinaPlayerToolbarListener;

/**
 * Implements several player-facing interfaces at once; most plain getters and setters forward to
 * the one VideoPlayer, while the ad and restriction logic decides which presenter currently drives
 * that player.
 */
public class VitrinaTVPlayer implements StatisticMethods,
        VideoPlayerCallbacks,
        VitrinaTVPlayerCallbacks,
        VitrinaTVPlayerInternalInterface,
        VitrinaTVPlayerView,
        RestrictionsListener {

    private static final String TAG = VitrinaTVPlayer.class.getSimpleName();
    /**
     * Minimum gap between two counted buffering events, and separately between two counted
     * failures, on the active Cdn. With this 15000 ms gap, buffering starts at 0 s, 10 s and 20 s
     * count as two events, because the one at 10 s falls within the gap after the last counted
     * one.
     */
    private static final long COUNT_GAP = 15 * 1000; // 15 sec
    /**
     * One Cdn entry is appended per start() and per item switch; getCurrentCdn returns the first
     * entry flagged active, and the buffering, error and bandwidth figures are all kept on that
     * entry.
     */
    private List<Cdn> cdnList;
    /**
     * Holds the wall-clock millisecond time at which start() ran, not an accumulated duration;
     * getSummaryWatchTime turns it into whole seconds elapsed since then.
     */
    private long summaryWatchTime;
    private VideoPlayer mVideoPlayer;
    /**
     * These three flags record that start() was called on the matching manager, and
     * releaseAdManagers stops only a manager whose flag is set.
     */
    private boolean mAdManagerWasStarted = false;
    private boolean mAdPauseRollManagerWasStarted = false;
    private boolean mAdMidRollManagerWasStarted = false;
    private boolean mAdPostRollErrorLoading = false;
    /**
     * Set in the main video's onCompletion and cleared in showPreRoll. Pre-roll and post-roll ads
     * come from one shared manager, so this flag lets a loaded post-roll show only after the main
     * content has ended.
     */
    private boolean mMainVideoPlaybackCompleted = false;
    /**
     * While true, getState reports ADVERT whatever the VideoPlayer's own state is; each creative's
     * onStart sets it and the slot-finishing paths clear it.
     */
    private boolean mIsAdPlaying = false;
    /**
     * Makes getState report RESTRICTION unless an ad is playing; startRestriction sets it, and
     * startMainVideo, stop and a missing replacement URL clear it.
     */
    private boolean mIsRestriction = false;
    /**
     * Guards firstPlayOrAd so it reaches the statistic tracker once per player instance, whether
     * the first thing to start is a pre-roll or the main video.
     */
    private boolean mIsFirstPlayOrAdTracked = false;
    /**
     * Each list holds one Ad per configured URL, in URL order, created empty by its manager; the
     * position fields below index into these lists for the slot being played.
     */
    private List<Ad> mAdPreRoll;
    private List<Ad> mAdPostRoll;
    private List<Ad> mAdPauseRoll;
    private List<Ad> mAdMidRoll;
    /**
     * Zero-based index of the creative being shown in each placement; a value equal to the list
     * size means the slot is used up, and the show methods treat any index at or past the size as
     * an error.
     */
    private int mPreRollPosition;
    private int mPostRollPosition;
    private int mPauseRollPosition;
    private int mMidRollPosition;
    /**
     * Counts pause-roll creatives that started or failed in the current slot; finishPauseRollSlot
     * rebuilds the main video through showMainVideo when it is above zero and only resumes it
     * through playMainVideo when it is zero.
     */
    private int mPauseRollVideoStarted;
    /**
     * Remaining time budget of the current mid-roll slot, in the unit the caller passes to
     * showMidRoll; -1 means no budget is set yet. Each played creative's last reported time is
     * subtracted from it.
     */
    private double mMidRollInsertDuration;
    /**
     * End, in seconds of stream time, of the last ad injection that triggered a mid-roll;
     * tryInjectAd ignores stream times up to it so one injection window is not acted on twice.
     */
    private double mLastAdInjectionTimestamp;
    /**
     * Last time reported by updateTime for the current mid-roll and pause-roll creative; mid-roll
     * uses it to shrink the slot budget, pause-roll hands it to the saved playback position.
     */
    private long mMidRollPlayedTime;
    private long mPauseRollPlayedTime;
    /**
     * mAdManager serves both pre-roll and post-roll ads; the pause-roll and mid-roll managers are
     * replaced by fresh instances after every finished slot.
     */
    private AdManager mAdManager;
    private AdManager mAdPauseRollManager;
    private AdManager mAdMidRollManager;
    /**
     * Assigned in the constructor and never set to null in this class.
     */
    private HeartbeatTracker mHeartbeatTracker;
    private final String mUserAgent;

    /**
     * Injection schedule used when the data source enables injections; start() sets an empty list,
     * and each background fetch in getAdInjectionsSchedule replaces the whole reference.
     */
    private List<AdInjection> mAdInjections;
    @NonNull
    private final AdVideoPanel mAdVideoPanel;
    @NonNull
    private final VideoPanel mVideoPanel;
    /**
     * Both presenters are rebuilt for every main-video or ad display; the fields keep only the
     * latest one, which is the one stop() stops and the ad callbacks pause.
     */
    private VideoPanelPresenter mVideoPanelPresenter;
    private AdVideoPanelPresenter mAdVideoPanelPresenter;
    /**
     * Receives every slot and playback event; it is set in start(), and most calls to it have no
     * null check, so start() must run before any ad or playback path.
     */
    private CompletionCallbacks mCompletionCallbacksListener;
    private PlayerDataSource mPlayerDataSource;
    /**
     * No-op defaults keep the listener fields non-null; each setter below ignores a null argument,
     * so a default is never replaced by null.
     */
    private OnFullScreenChangeListener onFullScreenChangeListener = isFullScreen -> {
    };
    private OnVisibilityChangeListener onVisibilityChangeListener = isVisible -> {
    };
    private OnSeekAllowedChangeListener onSeekAllowedChangeListener = isAllowed -> {
    };
    private OnItemChangeListener mOnItemChangeListener = item -> {
    };

    /**
     * Made with the no-argument Handler constructor, so the ad schedule refresh runs on the Looper
     * of the thread that built the player.
     */
    private Handler mHandler;
    /**
     * Self-reposting refresh task, created only when ad injections are used; stop() removes it
     * from the handler queue.
     */
    private Runnable mAdUpdateSchedule;

    /**
     * Analytics callbacks; index 0 is always the no-op emptyTrackerCallbacks, followed by any
     * supplied ones, so every loop over this list runs at least once.
     */
    private List<AnalyticsTrackerCallbacks> mTrackerCallbacks;
    private VitrinaStatiscticCallbacks mVitrinaTrackerCallbacks;

    /**
     * Incremented once per main-video updateTime call, never reset in this class, and returned by
     * getTimeFromStartWatching.
     */
    private int timeUnpausedWatching;
    /**
     * Wall-clock millis of the last pause click; 0 means no pending pause, which keeps onPlayClick
     * from starting a pause-roll.
     */
    private long lastPauseTimestamp;
    /**
     * Wall-clock millis at which the last buffering event and the last failure were counted
     * against the active Cdn; both start at 0, so the first event of each kind always counts.
     */
    private long lastBufferTimestamp;
    private long lastFailureTimestamp;
    /**
     * Stays null when the restriction API configuration is invalid; every use is guarded by a null
     * check.
     */
    @Nullable
    private RestrictionResolverApi restrictionsResolver;
    /**
     * Set when a click-through closes an ad; the onStart of the next creative, main video or
     * restriction stream then pauses playback and clears the flag, so whatever follows a closed ad
     * starts paused.
     */
    private boolean isAdSkippedWithCloseAct = false;

    /**
     * No-op analytics sink that keeps the callback list non-empty; only advertError does anything,
     * logging the throwable's message.
     */
    private AnalyticsTrackerCallbacks emptyTrackerCallbacks = new AnalyticsTrackerCallbacks() {
        @Override
        public void startSession(int videoId, int trackerType) {
        }

        @Override
        public void play() {
        }

        @Override
        public void playing(int seconds) {
        }

        @Override
        public void middle() {
        }

        @Override
        public void end() {
        }

        @Override
        public void endSession() {
        }

        @Override
        public void error(Exception exception) {
        }

        @Override
        public void advert(AdPosition position) {
        }

        @Override
        public void advertBlock(AdPosition position, int adAmount) {
        }

        @Override
        public void advertClick(AdPosition position) {
        }

        @Override
        public void advertError(AdPosition position, AdErrorTypes adError, Throwable throwable) {
            // String.valueOf turns a null message into the text "null" instead of handing null to
            // Log.e.
            Log.e("ADVERT_ERROR", String.valueOf(throwable.getLocalizedMessage()));
        }
    };

    /**
     * The item now playing; start() builds it from the data source and setItem replaces it.
     * Pause-roll and mid-roll slot resets rebuild their ads from its URLs.
     */
    private Item currentItem;
    /**
     * Fixed in the constructor; it decides getSeekState and is copied into getMetaInfo.
     */
    private VitrinaPlayerMetaInfo.UrlType urlType;

    @NonNull
    private AdVideoPanel getAdVideoPanel() {
        return mAdVideoPanel;
    }

    @NonNull
    private VideoPanel getVideoPanel() {
        return mVideoPanel;
    }


    /**
     * Builds the VideoPlayer and the handler and wires the trackers; nothing plays until start()
     * supplies a data source.
     */
    public VitrinaTVPlayer(
            @NonNull AdVideoPanel adVideoPanel,
            @NonNull VideoPanel videoPanel, @NonNull VitrinaPlayerMetaInfo.UrlType urlType,
            @NonNull String userAgent,
            @Nullable List<AnalyticsTrackerCallbacks> trackerCallbacks,
            @Nullable VitrinaStatiscticCallbacks vitrinaStatiscticCallbacks
    ) {
        this.urlType = urlType;
        mAdVideoPanel = adVideoPanel;
        mVideoPanel = videoPanel;
        mUserAgent = userAgent;
        mVideoPlayer = new VideoPlayer(mUserAgent);
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one.
        mHandler = new Handler();
        initChannelOneTrackers(trackerCallbacks);
        initVitrinaTrackers(vitrinaStatiscticCallbacks);
        // Needs the statistic callbacks to pick which HeartbeatTracker constructor to use, so it
        // runs after they are stored.
        initHeartbeatTracker(vitrinaStatiscticCallbacks);

        // Installs the buffering counter on the VideoPlayer at once, so buffering is counted from
        // the first playback.
        setInternalOnBufferingChangedListener();
    }


    /**
     * Switches playback to currentItem: the new source gets its own active Cdn entry, the
     * pre-roll, post-roll and pause-roll ads are rebuilt from the item's URLs, a new analytics
     * session begins, and then the pre-roll chain or the main video starts.
     */
    private void changeCurrentPlayingItem() {
        // Each item switch adds another Cdn entry to cdnList, active in place of the previous one.
        Cdn previousCdn = getCurrentCdn();
        if (previousCdn != null) {
            previousCdn.setActive(false);
        }
        presetCdnList(currentItem.getMediaData());
        // Replacing the source and clearing the saved position keeps the new item from resuming at
        // the previous item's position.
        mPlayerDataSource.setSourceInfo(currentItem.getMediaData());
        mPlayerDataSource.getVideoPlaybackPosition().clearPosition();
        // The new item's ads are counted from its first one.
        mPreRollPosition = 0;
        mPostRollPosition = 0;
        mPauseRollPosition = 0;

        // True when either URL list is non-null, even an empty one; tryShowPreRoll then falls
        // through to the main video for an empty pre-roll list.
        boolean isOutOfStream = initOutOfStreamAdManagers(currentItem.getPrerollURL(), currentItem.getPostrollURL());
        initPauseAdManagers(currentItem.getPauseRollURL());
        mPlayerDataSource.setVideoId(currentItem.getId());

        // Each item gets its own analytics session with the new id and tracker type.
        for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
            callbacks.startSession(mPlayerDataSource.getVideoId(), mPlayerDataSource.getVideoTrackerType());
        }

        if (isOutOfStream) {
            tryShowPreRoll(mPlayerDataSource.isAutoPlaybackMainVideo());
        } else {
            showMainVideo(mPlayerDataSource.isAutoPlaybackMainVideo(), false);
        }
    }

    /**
     * Only the concrete statistic tracker type accepts a stream timestamp; any other
     * implementation of the callbacks is skipped.
     */
    private void putTimestampIntoTracker(long timestamp) {
        if (mVitrinaTrackerCallbacks != null && mVitrinaTrackerCallbacks instanceof VitrinaStatisticTracker)
            ((VitrinaStatisticTracker) mVitrinaTrackerCallbacks).setActualTimestamp(timestamp);
    }

    /**
     * Does nothing until setupRestrictionObserve has created a resolver.
     */
    private void putTimestampIntoRestrictionObserver(@NonNull Long timestamp) {
        if (restrictionsResolver != null) {
            restrictionsResolver.setStreamTimeStamp(timestamp);
        }
    }

    private void initVitrinaTrackers(VitrinaStatiscticCallbacks vitrinaStatiscticCallbacks) {
        mVitrinaTrackerCallbacks = vitrinaStatiscticCallbacks;
    }

    /**
     * When the statistic callbacks are the concrete tracker type they are passed in so the
     * heartbeat can report through them; otherwise a tracker without them is built.
     */
    private void initHeartbeatTracker(VitrinaStatiscticCallbacks vitrinaStatiscticCallbacks) {
        if (vitrinaStatiscticCallbacks instanceof VitrinaStatisticTracker)
            mHeartbeatTracker = new HeartbeatTracker((VitrinaStatisticTracker) vitrinaStatiscticCallbacks);
        else mHeartbeatTracker = new HeartbeatTracker();
    }

    /**
     * Seeds the list with the no-op tracker before adding the supplied ones; a null list leaves
     * only the no-op entry.
     */
    private void initChannelOneTrackers(List<AnalyticsTrackerCallbacks> trackerCallbacks) {
        mTrackerCallbacks = new ArrayList<>();
        mTrackerCallbacks.add(emptyTrackerCallbacks);
        if (trackerCallbacks != null) {
            mTrackerCallbacks.addAll(trackerCallbacks);
        }
    }

    /**
     * Returns 0 when parsing fails, and 0 means "no usable timestamp":
     * checkTimestampAndStartMidRollIfNeed skips mid-roll checks for it. Upper-casing lets
     * lower-case t and z separators match the literal T and Z of the pattern.
     */
    private long convertTimestampToLong(String programTimestamp) {
        long timestamp = 0;
        try {
            timestamp = timestampToMs(programTimestamp.toUpperCase());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }


    /**
     * Builds and starts the resolver only for a valid configuration, giving it this player as its
     * listener along with the refresh period, repository and geo info.
     */
    private void setupRestrictionObserve() {
        if (mPlayerDataSource.isValidRestrictionApiConfigData()) {
            Loggi.w("RESTRICTIONS_IS_CONFIGURED ", "Try to start to observe restrictions");
            restrictionsResolver = new RestrictionsResolver(this, mPlayerDataSource.getRestrictionsApiInfo().getRestrictionsRefreshPeriod(),
                    mPlayerDataSource.getRestrictionsRepository(),
                    mPlayerDataSource.getGeoInfo());
            restrictionsResolver.startObserveRestrictions();
        } else {
            Loggi.w("RESTRICTIONS_IS_NOT_CONFIGURED ", "Restrictions api config is not valid");
        }
    }


    /**
     * Snapshots the data source's id, title, source and ad URL lists into an Item; later slot
     * resets read their URLs from this item rather than from the data source.
     */
    private void saveCurrentItem(String url) {
        currentItem = new Item(mPlayerDataSource.getVideoId(),
                mPlayerDataSource.getTitle(),
                mPlayerDataSource.getSourceInfo(),
                url,
                mPlayerDataSource.getPreRollUrls(),
                mPlayerDataSource.getPostRollUrls(),
                mPlayerDataSource.getMidRollUrls(),
                mPlayerDataSource.getPauseRollUrls());
    }

    /**
     * The pattern requires milliseconds and a literal Z and is parsed in UTC, so a string without
     * the fractional seconds throws ParseException. A new formatter is built on every call, so no
     * formatter instance is shared.
     */
    private static long timestampToMs(String timestamp) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeUtils.LOCALE_RU);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.parse(timestamp).getTime();
    }

    @Override
    public Item getItem() {
        return currentItem;
    }

    @Override
    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        if (onItemChangeListener != null) {
            mOnItemChangeListener = onItemChangeListener;
        }
    }

    /**
     * The change listener sees the new item before any of the switching work runs.
     */
    @Override
    public void setItem(Item item) {
        this.currentItem = item;
        mOnItemChangeListener.OnItemChange(currentItem);
        changeCurrentPlayingItem();
    }

    /**
     * The duration is read from the VideoPlayer at call time; link and poster are always empty
     * strings.
     */
    @Override
    public VitrinaPlayerMetaInfo getMetaInfo() {
        VitrinaPlayerMetaInfo vitrinaPlayerMetaInfo = new VitrinaPlayerMetaInfo();

        vitrinaPlayerMetaInfo.setUrlType(urlType);
        vitrinaPlayerMetaInfo.setTitle(mPlayerDataSource.getTitle());
        vitrinaPlayerMetaInfo.setDuration(mVideoPlayer.getDuration());
        vitrinaPlayerMetaInfo.setLink("");
        vitrinaPlayerMetaInfo.setPoster("");

        return vitrinaPlayerMetaInfo;

    }

    @Override
    public int getVideoId() {
        return mPlayerDataSource.getVideoId();
    }

    /**
     * Seeking is reported as disallowed for the LIVE and CHANNEL URL types and allowed for every
     * other type.
     */
    @Override
    public boolean getSeekState() {
        return !(urlType.equals(VitrinaPlayerMetaInfo.UrlType.LIVE) || urlType.equals(VitrinaPlayerMetaInfo.UrlType.CHANNEL));
    }

    @Override
    public boolean getFullScreenState() {
        return true;
    }

    @Override
    public void setOnFullScreenChangeListener(OnFullScreenChangeListener onFullScreenChangeListener) {
        if (onFullScreenChangeListener != null) {
            this.onFullScreenChangeListener = onFullScreenChangeListener;
        }
    }

    @Override
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener onVisibilityChangeListener) {
        if (onVisibilityChangeListener != null) {
            this.onVisibilityChangeListener = onVisibilityChangeListener;
        }
    }

    @Override
    public void setOnSeekAllowedChangeListener(OnSeekAllowedChangeListener onSeekAllowedChangeListener) {
        if (onSeekAllowedChangeListener != null) {
            this.onSeekAllowedChangeListener = onSeekAllowedChangeListener;
        }
    }

    @Override
    public Quality getQuality() {
        return mVideoPlayer.getQuality();
    }

    @Override
    public long getBitrate() {
        return mVideoPlayer.getQuality().getBitrate();
    }

    @Override
    public void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener listener) {
        mVideoPlayer.setOnQualityChangeListener(listener);
    }

    @Override
    public void setQuality(Quality quality) {
        mVideoPlayer.setQuality(quality);
    }

    @Override
    public void setCallbacksListener(PlayerCallbacks callbacksListener) {
        mVideoPlayer.setCallbacksListener(callbacksListener);
    }

    @Override
    public void seekTo(long timeMillis) {
        mVideoPlayer.seekTo(timeMillis);
    }

    @Override
    public long getCurrentPlaybackPosition() {
        return mVideoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mVideoPlayer.getDuration();
    }

    /**
     * Reports the device's current UTC time, not the stream position.
     */
    @Override
    public Date getCurrentTime() {
        return TimeUtils.getUTCdatetimeAsDate();
    }

    @Override
    public int getCurrentWindowIndex() {
        return mVideoPlayer.getCurrentWindowIndex();
    }

    /**
     * Ad playback takes precedence over a restriction, which takes precedence over the
     * VideoPlayer's own state; most branching in this class goes through this method rather than
     * the raw player state.
     */
    @Override
    public VideoPlayer.State getState() {
        if (mIsAdPlaying)
            return VideoPlayer.State.ADVERT;
        else if (mIsRestriction)
            return VideoPlayer.State.RESTRICTION;
        return mVideoPlayer.getCurrentState();
    }

    @Override
    public void setDisplay(PlayerView playerView) {
        mVideoPlayer.setDisplay(playerView);
    }

    @Override
    public boolean getVolumeMuteState() {
        return mVideoPlayer.getVolumeMuteState();
    }

    @Override
    public void setVolumeEnabled(boolean enable) {
        mVideoPlayer.setVolumeEnabled(enable);
    }

    @Override
    public void setOnAvailableQualitiesListener(VideoPlayer.OnAvailableQualitiesListener onAvailableQualitiesListener) {
        mVideoPlayer.setOnAvailableQualitiesListener(onAvailableQualitiesListener);
    }

    @Override
    public void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener onTimeUpdateListener) {
        mVideoPlayer.setOnTimeUpdateListener(onTimeUpdateListener);
    }

    @Override
    public void setOnErrorListener(VideoPlayer.OnErrorListener onErrorListener) {
        mVideoPlayer.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener onBufferingChangedListener) {
        mVideoPlayer.setOnBufferingChangedListener(onBufferingChangedListener);
    }

    @Override
    public void setOnSeekingListener(VideoPlayer.OnSeekingListener onSeekingListener) {
        mVideoPlayer.setOnSeekingListener(onSeekingListener);
    }

    @Override
    public void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener onDurationChangeListener) {
        mVideoPlayer.setOnDurationChangeListener(onDurationChangeListener);
    }

    @Override
    public void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener onMetadataChangeListener) {
        mVideoPlayer.setOnMetadataChangeListener(onMetadataChangeListener);
    }

    @Override
    public void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener onVolumeChangedListener) {
        mVideoPlayer.setOnVolumeChangedListener(onVolumeChangedListener);
    }

    @Override
    public void setOnStateChangedListener(VideoPlayer.OnStateChangedListener onStateChangedListener) {
        mVideoPlayer.setOnStateChangedListener(onStateChangedListener);
    }

    @Override
    public void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener onSkipPreviousListener) {
        mVideoPlayer.setOnSkipPreviousListener(onSkipPreviousListener);
    }

    @Override
    public void setOnSkipNextListener(VideoPlayer.OnSkipNextListener onSkipNextListener) {
        mVideoPlayer.setOnSkipNextListener(onSkipNextListener);
    }

    @Override
    public void setOnCaptionsAvailableListener(VideoPlayer.OnCaptionsAvailableListener listener) {
        mVideoPlayer.setOnCaptionsAvailableListener(listener);
    }

    @Override
    public void setOnCaptionsChangeListener(VideoPlayer.OnCaptionsChangeListener listener) {
        mVideoPlayer.setOnCaptionsChangeListener(listener);
    }

    /**
     * The same toolbar listener is attached to both panels, so toolbar actions reach the caller
     * whichever panel is visible.
     */
    @Override
    public void setToolbarListener(VitrinaPlayerToolbarListener toolbarListener) {
        getVideoPanel().setToolbarControl(toolbarListener);
        getAdVideoPanel().setToolbarControl(toolbarListener);
    }

    /**
     * Counterpart of hidePlayer: restarts the startHeartbeatTns heartbeat, resumes an ad
     * unconditionally, resumes paused main content only if the data source allows auto playback
     * after resume, and restarts restriction polling.
     */
    void resumeFromBackground() {
        mHeartbeatTracker.startHeartbeatTns();
        if (getState() == VideoPlayer.State.ADVERT) {
            mVideoPlayer.start();
            if (mCompletionCallbacksListener != null) {
                mCompletionCallbacksListener.onPlayClick();
            }
        }
        if (getState() == VideoPlayer.State.PAUSED && mPlayerDataSource.isAutoPlaybackAfterResume()) {
            mVideoPlayer.start();
            mHeartbeatTracker.startHeartbeat();
            if (mCompletionCallbacksListener != null) {
                mCompletionCallbacksListener.onPlayClick();
            }
        }
        startRestrictionObserve();
    }

    /**
     * Resumes an ad or paused content and reports a play click; in any other state it only
     * restarts the main heartbeat. The startHeartbeatTns heartbeat is restarted in every case.
     */
    @Override
    public void resume() {
        if (getState() == VideoPlayer.State.ADVERT || getState() == VideoPlayer.State.PAUSED) {
            mVideoPlayer.start();
            if (mCompletionCallbacksListener != null) {
                mCompletionCallbacksListener.onPlayClick();
            }
        } else {
            mHeartbeatTracker.startHeartbeat();
        }
        mHeartbeatTracker.startHeartbeatTns();
    }

    /**
     * Stops all heartbeats, closes main-content tracking if main content was playing, and stops
     * restriction polling; resumeFromBackground restarts them.
     */
    void hidePlayer() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeats();
        }
        trackMainContentEnd();
        stopRestrictionObserve();
    }

    /**
     * Checks the raw VideoPlayer state rather than getState, so it also pauses an ad creative
     * playing on the same player; in any other state nothing happens and no pause click is
     * reported.
     */
    @Override
    public void pause() {
        if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED
                || mVideoPlayer.getCurrentState() == VideoPlayer.State.PREPARING
                || mVideoPlayer.getCurrentState() == VideoPlayer.State.PREPARED) {
            mVideoPlayer.pause();
            if (mCompletionCallbacksListener != null) {
                mCompletionCallbacksListener.onPauseClick();
            }
        }
    }

    /**
     * Resumes the already prepared player without rebuilding the presenter, unlike showMainVideo.
     */
    private void playMainVideo() {
        mHeartbeatTracker.startHeartbeat();
        mVideoPlayer.start();
    }

    /**
     * The data source and listener are stored first because nearly every later step reads them.
     * Positions are reset before the ad lists are rebuilt, the current item is snapshotted before
     * any slot reset can need it, restriction observation starts before the pre-roll so a blackout
     * can drop the pre-roll block, and the startHeartbeatTns heartbeat begins before anything
     * plays.
     */
    @Override
    public void start(PlayerDataSource playerDataSource, CompletionCallbacks listener) {
        mPlayerDataSource = playerDataSource;
        mCompletionCallbacksListener = listener;
        trackInitPlayerComplete();
        initDefaultValues();
        presetCdnList(playerDataSource.getSourceInfo());
        presetStartWatchingTime();
        saveCurrentItem("");

        if (mPlayerDataSource.isUsingAdInjections()) {
            // An empty list makes tryInjectAd return at once until the first schedule arrives; the
            // refresh task is queued right away.
            mAdInjections = new ArrayList<>(0);
            setupAdScheduleUpdate();
        }
        setupRestrictionObserve();
        boolean isOutOfStream = initOutOfStreamAdManagers(mPlayerDataSource.getPreRollUrls(),
                mPlayerDataSource.getPostRollUrls());
        initPauseAdManagers(mPlayerDataSource.getPauseRollUrls());
        initMidAdManagers(mPlayerDataSource.getMidRollUrls());
        // The metadata listener feeds stream timestamps to the tracker, the restriction resolver
        // and the mid-roll check.
        setupMetadataListener();

        for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
            callbacks.startSession(playerDataSource.getVideoId(), playerDataSource.getVideoTrackerType());
        }

        mHeartbeatTracker.startHeartbeatTns();

        // The result of initOutOfStreamAdManagers chooses between the ad chain and the main video.
        if (isOutOfStream) {
            tryShowPreRoll(playerDataSource.isAutoPlaybackMainVideo());
        } else {
            showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), false);
        }
    }

    /**
     * -1 marks both the mid-roll budget and the injection end time as unset; the pause-roll
     * started count restarts at zero.
     */
    private void initDefaultValues() {
        mPreRollPosition = 0;
        mPostRollPosition = 0;
        mPauseRollPosition = 0;
        mMidRollPosition = 0;
        mPauseRollVideoStarted = 0;
        mMidRollInsertDuration = -1;
        mLastAdInjectionTimestamp = -1;
    }

    /**
     * Appends a new active entry without touching existing ones; deactivating the previous entry
     * is left to the caller, as changeCurrentPlayingItem does.
     */
    private void presetCdnList(@NonNull SourceInfo sourceInfo) {
        if (cdnList == null) {
            cdnList = new ArrayList<>();
        }
        Cdn cdn = new Cdn(sourceInfo);
        cdn.setActive(true);
        cdnList.add(cdn);
    }

    private void presetStartWatchingTime() {
        summaryWatchTime = System.currentTimeMillis();
    }

    // Placement types: 881 - pre-roll, 882 - post-roll, 883 - pause-roll, 884 - mid-roll
    private boolean initOutOfStreamAdManagers(List<String> preroll, List<String> postroll) {
        // A fresh shared manager is built on every call and registers one empty Ad per URL with
        // the placement code. Example: pre-roll URLs [a, b] and a null post-roll list give
        // mAdPreRoll holding two 881 ads for a and b, an empty post-roll list, and a result of
        // true.
        boolean wasSomeAdInitialized = false;
        mAdManager = new AdManager(VitrinaTVPlayerApplication.getInstance(),
                mPlayerDataSource.isAdSendCookies(),
                mPlayerDataSource.getAdfoxGetIdUrl(),
                mUserAgent);

        if (preroll != null) {
            if (mAdPreRoll == null) {
                mAdPreRoll = new ArrayList<>();
            }
            // The ad lists are reused and cleared so that their references stay the same while
            // they are refilled for the new item. A null URL list leaves its ad list empty.
            mAdPreRoll.clear();
            for (String url : preroll) {
                mAdPreRoll.add(mAdManager.addNewEmptyAd(881, url));
            }
            wasSomeAdInitialized = true;
        } else if (mAdPreRoll != null) {
            mAdPreRoll.clear();
        }
        if (postroll != null) {
            if (mAdPostRoll == null) {
                mAdPostRoll = new ArrayList<>();
            }
            mAdPostRoll.clear();
            for (String url : postroll) {
                mAdPostRoll.add(mAdManager.addNewEmptyAd(882, url));
            }
            wasSomeAdInitialized = true;
        } else if (mAdPostRoll != null) {
            mAdPostRoll.clear();
        }

        return wasSomeAdInitialized;
    }

    /**
     * Called at start, on an item switch and after every pause-roll slot, so each slot begins with
     * a new manager and a new set of empty ads for the same URLs.
     */
    private void initPauseAdManagers(List<String> mPauserollURL) {
        mAdPauseRollManager = new AdManager(
                VitrinaTVPlayerApplication.getInstance(),
                mPlayerDataSource.isAdSendCookies(),
                mPlayerDataSource.getAdfoxGetIdUrl(),
                mUserAgent);
        if (mPauserollURL != null) {
            if (mAdPauseRoll == null) {
                mAdPauseRoll = new ArrayList<>();
            }
            mAdPauseRoll.clear();
            for (String url : mPauserollURL) {
                mAdPauseRoll.add(mAdPauseRollManager.addNewEmptyAd(883, url));
            }

        } else if (mAdPauseRoll != null) {
            mAdPauseRoll.clear();
        }
    }

    /**
     * Rebuilt after every mid-roll slot as well as at start, so each slot requests its creatives
     * afresh.
     */
    private void initMidAdManagers(List<String> mMidrollURL) {

        mAdMidRollManager = new AdManager(VitrinaTVPlayerApplication.getInstance(),
                mPlayerDataSource.isAdSendCookies(),
                mPlayerDataSource.getAdfoxGetIdUrl(),
                mUserAgent);

        if (mMidrollURL != null) {
            if (mAdMidRoll == null) {
                mAdMidRoll = new ArrayList<>();
            }
            mAdMidRoll.clear();
            for (String url : mMidrollURL) {
                mAdMidRoll.add(mAdMidRollManager.addNewEmptyAd(884, url));
            }
        } else if (mAdMidRoll != null) {
            mAdMidRoll.clear();
        }
    }

    /**
     * releaseAdManagers nulls the managers, so this check lets listener callbacks that arrive
     * afterwards do nothing.
     */
    private boolean isAdManagerAvailable(@Nullable AdManager adManager) {
        return adManager != null;
    }

    /**
     * Stops only the managers whose start() was called, then drops all three references so late
     * callbacks see them as unavailable.
     */
    private void releaseAdManagers() {
        if (mAdManager != null && mAdManagerWasStarted) {
            mAdManager.stop();
        }
        if (mAdPauseRollManager != null && mAdPauseRollManagerWasStarted) {
            mAdPauseRollManager.stop();
        }
        if (mAdMidRollManager != null && mAdMidRollManagerWasStarted) {
            mAdMidRollManager.stop();
        }
        mAdManager = null;
        mAdPauseRollManager = null;
        mAdMidRollManager = null;
    }

    /**
     * Runs the pre-roll block: during a restriction the whole block is dropped and the slot closed
     * with playback; with no pre-roll ads the main video starts without slot tracking; otherwise
     * the shared manager starts and its loads feed showPreRoll. The last argument reports a
     * creative request for placement 881 whenever the manager invokes it.
     */
    private void tryShowPreRoll(boolean autoPlayback) {
        Loggi.d("ADVERT", "Try to show pre roll.");
        if (getState() == VideoPlayer.State.RESTRICTION) {
            Loggi.d("RESTRICTION_IS_ACTIVE", "Pre roll block is dropped.");
            finishPreRollSlot(true);
            return;
        }
        if (mAdPreRoll == null || mAdPreRoll.size() == 0) {
            showMainVideo(autoPlayback, false);
            return;
        }
        mAdManager.start(new AdManagerListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // A released manager is null here, so a load that finishes after stop() is
                // ignored.
                if (isAdManagerAvailable(mAdManager)) {
                    if (ad.getInfo() instanceof VideoAdInfo) {

                        // Every loaded pre-roll creative calls showPreRoll, which plays whichever
                        // ad the current index points at.
                        if (ad.getPlacementType() == 881) {
                            getAdVideoPanel().show();
                            getAdVideoPanel().showLoading();
                            showPreRoll(autoPlayback);
                        }
                        // The shared manager can also deliver post-roll creatives; here they are
                        // shown only once the main video has finished, and ignored before that.
                        if (ad.getPlacementType() == 882 && mMainVideoPlaybackCompleted) {
                            getAdVideoPanel().show();
                            getAdVideoPanel().showLoading();
                            showPostRoll();
                        }
                    } else if (ad.getInfo() instanceof NoBanner) {
                        Loggi.w(ad.getPlacementType() + " ad is nobanner");
                        nextPreRollIfNeed(ad, false, null);
                    }
                }
            }

            @Override
            public void onAdError(Ad ad, Throwable cause) {
                nextPreRollIfNeed(ad, true, cause);
            }
        }, () -> trackCreativeRequest(881));
        // Recorded so releaseAdManagers stops this manager later.
        mAdManagerWasStarted = true;
    }

    /**
     * When mAdManager.isWasStarted() is true, no new listener is attached and showPostRoll plays
     * from mAdPostRoll as it stands; otherwise an empty post-roll list finishes at once and a
     * non-empty one starts the manager with a post-roll listener.
     */
    private void tryShowPostRoll() {
        Loggi.d("ADVERT", "Try to show post roll.");
        if (mAdManager.isWasStarted()) {
            showPostRoll();
        } else {
            if (mAdPostRoll == null || mAdPostRoll.size() == 0) {
                // Reports completion straight away; no slot-end event is tracked because no slot
                // was opened.
                mIsAdPlaying = false;
                mCompletionCallbacksListener.onPostRollCompleted();
                // Volume is switched back on only when getVolumeMuteState() is false, so a player
                // that reports mute stays muted after the ads.
                if (!getVolumeMuteState()) {
                    setVolumeEnabled(true);
                }
                return;
            }
            mAdManager.start(new AdManagerListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    if (isAdManagerAvailable(mAdManager)) {
                        if (ad.getInfo() instanceof VideoAdInfo) {
                            if (ad.getPlacementType() == 882 && mMainVideoPlaybackCompleted) {
                                showPostRoll();
                            }
                        } else if (ad.getInfo() instanceof NoBanner) {
                            Loggi.w(ad.getPlacementType() + " ad is nobanner");
                            nextPostRollIfNeed(ad, false, null);
                        }
                    }
                }

                @Override
                public void onAdError(Ad ad, Throwable cause) {
                    nextPostRollIfNeed(ad, true, cause);
                }
            }, () -> trackCreativeRequest(882));
            mAdManagerWasStarted = true;
        }
    }

    /**
     * Starts a pause-roll slot after onPlayClick has disabled the video panel. A restriction drops
     * the block and resumes playback; with no pause-roll ads the panel is re-enabled and
     * completion reported.
     */
    private void tryShowPauseRoll() {
        Loggi.d("ADVERT", "Try to show pause roll.");
        if (getState() == VideoPlayer.State.RESTRICTION) {
            Loggi.d("RESTRICTION_IS_ACTIVE", "Pause roll block is dropped.");
            finishPauseRollSlot(true);
            return;
        }
        if (mAdPauseRollManager.isWasStarted()) {
            showPauseRoll();
        } else {

            if (mAdPauseRoll == null || mAdPauseRoll.size() == 0) {
                // Re-enables the panel that onPlayClick disabled just before calling this method.
                getVideoPanel().enable();
                mIsAdPlaying = false;
                mCompletionCallbacksListener.onPauseRollCompleted();
                if (!getVolumeMuteState()) {
                    setVolumeEnabled(true);
                }
                return;
            }
            mAdPauseRollManager.start(new AdManagerListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    if (isAdManagerAvailable(mAdManager)) {
                        if (ad.getInfo() instanceof VideoAdInfo) {
                            if (ad.getPlacementType() == 883) {
                                getAdVideoPanel().show();
                                getAdVideoPanel().showLoading();
                                showPauseRoll();
                            }
                        } else if (ad.getInfo() instanceof NoBanner) {
                            Loggi.w(ad.getPlacementType() + " ad is nobanner");
                            nextPauseRollIfNeed(ad, false, null);
                        }
                    }
                }

                @Override
                public void onAdError(Ad ad, Throwable cause) {
                    nextPauseRollIfNeed(ad, true, cause);
                }
            }, () -> trackCreativeRequest(883));

            mAdPauseRollManagerWasStarted = true;
        }
    }

    /**
     * Starts a mid-roll slot whose remaining length is duration. A restriction drops it, an empty
     * ad list ends it at once, and otherwise the current playback position is saved before the
     * manager starts so the main video can later resume from there.
     */
    private void tryShowMidRoll(double duration) {
        Loggi.d("ADVERT", "Try to show mid roll.");
        if (getState() == VideoPlayer.State.RESTRICTION) {
            Loggi.d("RESTRICTION_IS_ACTIVE", "Mid roll block is dropped.");
            finishMidRollSlot(true);
            return;
        }

        if (mAdMidRollManager.isWasStarted()) {
            showMidRoll(duration);
        } else {

            if (mAdMidRoll == null || mAdMidRoll.isEmpty()) {
                mIsAdPlaying = false;
                mCompletionCallbacksListener.onMidRollCompleted();
                if (!getVolumeMuteState()) {
                    setVolumeEnabled(true);
                }
                return;
            }
            // Always overwrites the saved position with the current one, whereas showMidRoll
            // writes it only when it is empty.
            mPlayerDataSource.getVideoPlaybackPosition().setPlaybackPosition(
                    getCurrentWindowIndex(),
                    getCurrentPlaybackPosition()
            );
            mAdMidRollManager.start(new AdManagerListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    if (isAdManagerAvailable(mAdManager)) {
                        if (ad.getInfo() instanceof VideoAdInfo) {

                            if (ad.getPlacementType() == 884) {
                                getAdVideoPanel().show();
                                getAdVideoPanel().showLoading();
                                showMidRoll(duration);
                            }
                        } else if (ad.getInfo() instanceof NoBanner) {
                            Loggi.w(ad.getPlacementType() + " ad is nobanner");
                            nextMidRollIfNeed(ad, false, null);
                        }
                    }
                }

                @Override
                public void onAdError(Ad ad, Throwable cause) {
                    nextMidRollIfNeed(ad, true, cause);
                }
            }, () -> trackCreativeRequest(884));
            mAdMidRollManagerWasStarted = true;
        }
    }

    /**
     * Plays the pre-roll ad at the current index on a new ad presenter. An ad without info is
     * skipped and the manager asked to load the next; an index past the list reports an error and
     * starts the main video.
     */
    @Override
    public void showPreRoll(boolean autoplay) {
        // Keeps post-roll creatives loaded by the shared manager from being shown while pre-rolls
        // run.
        mMainVideoPlaybackCompleted = false;
        Loggi.d(TAG, "show pre-roll:" + mPreRollPosition);
        if (mAdPreRoll != null && mPreRollPosition < mAdPreRoll.size()) {

            // The index moves past the unfilled ad and the manager is asked to load the next one.
            if (!mAdPreRoll.get(mPreRollPosition).hasAdInfo()) {
                Loggi.e(TAG,
                        "empty_pre_roll:" + mPreRollPosition + "," + mAdPreRoll.get(mPreRollPosition).getUrl());
                mPreRollPosition++;

                mAdManager.loadNextAd();
                return;
            }

            Ad ad = mAdPreRoll.get(mPreRollPosition);
            mAdVideoPanelPresenter = new AdVideoPanelPresenter(
                    VitrinaTVPlayerApplication.getInstance(),
                    getAdVideoPanel(),
                    mVideoPlayer);
            // Stops the main-content heartbeat and reports its end when the main video was
            // playing, before the ad presenter takes over the shared player.
            trackMainContentEnd();
            mAdVideoPanelPresenter.start(VitrinaTVPlayerApplication.getInstance(), ad,
                    mPlayerDataSource.getDrmInfo(),
                    new AdVideoPanelPresenter.AdCallbacksListener() {
                        @Override
                        public void onStart() {
                            // If the previous creative was closed through a click-through, this
                            // one is paused at once. advertBlock gets the whole block size on
                            // every creative start, so a block of three reports it three times.
                            trackFirstPlayOrAdIfNeed();
                            if (isAdSkippedWithCloseAct) {
                                mAdVideoPanelPresenter.pause();
                                isAdSkippedWithCloseAct = false;
                            }
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.advertBlock(AnalyticsTrackerCallbacks.AdPosition.PREROLL, mAdPreRoll.size());
                                callbacks.advert(AnalyticsTrackerCallbacks.AdPosition.PREROLL);
                            }
                            VideoAdInfo videoAdInfo = (VideoAdInfo) ad.getInfo();
                            mIsAdPlaying = true;
                            mCompletionCallbacksListener.onPreRollStarted(videoAdInfo.getId());
                            getAdVideoPanel().show();
                            // The label gets the block size and the zero-based index, for example
                            // 3 and 1 for the second of three ads.
                            getAdVideoPanel().showAdvertLabel(mAdPreRoll.size(), mPreRollPosition);
                            getAdVideoPanel().hideLoading();
                            trackCreativeStart(ad.getPlacementType());
                        }

                        @Override
                        public void onSkipClicked() {
                            trackCreativeSkip(ad.getPlacementType());
                            Loggi.w(TAG, "ADVERT SKIPPED:" + mPreRollPosition);
                            mPreRollPosition++;
                            if (mPreRollPosition >= mAdPreRoll.size()) {
                                mCompletionCallbacksListener.onPreRollCompleted();
                                if (!getVolumeMuteState()) {
                                    setVolumeEnabled(true);
                                }
                                finishPreRollSlot(autoplay);
                            }
                        }

                        @Override
                        public void onClickThrough(String clickThroughUrl, AdCloseEnum adCloseEnum) {
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.advertClick(AnalyticsTrackerCallbacks.AdPosition.PREROLL);
                            }
                            trackAdvertClick(ad.getPlacementType());
                            if (adCloseEnum.equals(AdCloseEnum.YES)) {
                                mPreRollPosition++;
                                if (mPreRollPosition >= mAdPreRoll.size()) {
                                    mAdVideoPanelPresenter.stop();
                                    mCompletionCallbacksListener.onPreRollCompleted();
                                    if (!getVolumeMuteState()) {
                                        setVolumeEnabled(true);
                                    }
                                    finishPreRollSlot(true);
                                }
                                isAdSkippedWithCloseAct = true;
                            } else {
                                mAdVideoPanelPresenter.pause();
                                mCompletionCallbacksListener.onPreRollPaused();
                            }
                            mCompletionCallbacksListener.onClickThrough(clickThroughUrl);

                        }

                        @Override
                        public void updateMuteState(boolean muted) {
                            Loggi.d(TAG, "mute preroll=" + muted);
                            setVolumeEnabled(!muted);
                        }

                        @Override
                        public void onMute(boolean isMuted) {
                        }

                        @Override
                        public void onCompletion() {
                            Loggi.w(TAG, "ADVERT_COMPLETE:" + mPreRollPosition);
                            mPreRollPosition++;
                            trackCreativeEnd(ad.getPlacementType());
                            if (mPreRollPosition >= mAdPreRoll.size()) {
                                mCompletionCallbacksListener.onPreRollCompleted();
                                if (!getVolumeMuteState()) {
                                    setVolumeEnabled(true);
                                }
                                finishPreRollSlot(autoplay);
                            }
                        }

                        @Override
                        public void onError(Exception exception) {
                            mPreRollPosition++;
                            trackCreativeError(ad.getPlacementType(), exception);
                            getAdVideoPanel().hideLoading();
                            Loggi.e(TAG, "ADVERT_ERROR:" + exception.getMessage());
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.advertError(AnalyticsTrackerCallbacks.AdPosition.PREROLL,
                                        AnalyticsTrackerCallbacks.AdErrorTypes.PLAYING_ERROR, exception);
                            }
                            if (mPreRollPosition >= mAdPreRoll.size()) {
                                mCompletionCallbacksListener.onPreRollError();
                                finishPreRollSlot(autoplay);
                            }
                        }

                        @Override
                        public void updateTime(int currentTime, int duration) {

                        }

                        @Override
                        public void updateSkipTime(int timeFromStartPlayAdvert, int buttonAppearTime) {

                        }

                        @Override
                        public void updateBufferingInfo(int bufferedPercentage) {
                        }

                        @Override
                        public void showQualityControl(List<Quality> qualities) {
                        }

                        @Override
                        public void onMetadataUpdate(Metadata trackMetadata, String rawMetaTimeStamp) {
                        }

                        @Override
                        public void onNextClick() {
                        }

                        @Override
                        public void onPreviousClick() {
                        }

                        @Override
                        public void onPauseClick() {
                        }

                        @Override
                        public void onPlayClick() {
                        }

                        @Override
                        public void onSeek(int timeMillis) {
                        }

                        @Override
                        public void onQualityClick() {
                        }

                        @Override
                        public void onStopClick() {
                        }
                    });
        } else {
            // An index past the list, or no list at all, reports an error for placement 881 and
            // starts the main video without closing a slot.
            mCompletionCallbacksListener.onPreRollError();
            trackCreativeError(881, new WrongAdPositionException("Wrong ad position"));
            showMainVideo(autoplay, false);
        }
    }

    @Override
    public void showPostRoll() {
        Loggi.d(TAG, "show post-roll");
        if (mAdPostRollErrorLoading) {
            mCompletionCallbacksListener.onPostRollError();
            return;
        }
        if (mAdPostRoll != null && mPostRollPosition < mAdPostRoll.size()
                && mAdPostRoll.get(mPostRollPosition).hasAdInfo()) {
            Ad ad = mAdPostRoll.get(mPostRollPosition);
            mAdVideoPanelPresenter = new AdVideoPanelPresenter(
                    VitrinaTVPlayerApplication.getInstance(),
                    getAdVideoPanel(),
                    mVideoPlayer);
            trackMainContentEnd();
            mAdVideoPanelPresenter.start(VitrinaTVPlayerApplication.getInstance(), ad,
                    mPlayerDataSource.getDrmInfo(),
                    new AdVideoPanelPresenter.AdCallbacksListener() {
                        @Override
                        public void onStart() {
                            if (isAdSkippedWithCloseAct) {
                                mAdVideoPanelPresenter.pause();
                                isAdSkippedWithCloseAct = false;
                            }
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.advertBlock(AnalyticsTrackerCallbacks.AdPosition.POSTROLL, mAdPostRoll.size());
                                callbacks.advert(AnalyticsTrackerCallbacks.AdPosition.POSTROLL);
                            }
                            VideoAdInfo videoAdInfo = (VideoAdInfo) ad.getInfo();
                            mIsAdPlaying = true;
                            mCompletionCallbacksListener.onPostRollStarted(videoAdInfo.getId());
                            getAdVideoPanel().show();
                            getAdVideoPanel().showAdvertLabel(mAdPostRoll.size(), mPostRollPosition);
                            trackCreativeStart(ad.getPlacementType());
                        }

                        @Override
                        public void onSkipClicked() {
                            trackCreativeSkip(ad.getPlacementType());
                            Loggi.w(TAG, "ADVERT SKIPPED:" + mPostRollPosition);
                            mPostRollPosition++;
                            if (mPostRollPosition >= mAdPostRoll.size()) {
                                mCompletionCallbacksListener.onPostRollCompleted();
                                if (!getVolumeMuteState()) {
                                    setVolumeEnabled(true);
                                }
                                finishPostRollSlot();
                            }
                        }

                        @Override
                        public void onClickThrough(String clickThroughUrl, AdCloseEnum adCloseEnum) {
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.advertClick(AnalyticsTrackerCallbacks.AdPosition.POSTROLL);
                            }
                            trackAdvertClick(ad.getPlacementType());
                            if (adCloseEnum.equals(AdCloseEnum.YES)) {
                                mPostRollPosition++;
                                if (mPostRollPosition >= mAdPostRoll.size()) {
                                    mCompletionCallbacksListener.onPostRollCompleted();
                                    if (!getVolumeMuteState()) {
                                        setVolumeEnabled(true);
                                    }
                                    finishPostRollSlot();
                                }
                                isAdSkippedWithCloseAct = true;
                                mCompletionCallbacksListener.onClickThrough(clickThroughUrl);
                            } else {
                                mAdVideoPanelPresenter.pause();
                                mCompletionCallbacksListener.onPostRollPaused();
                                mCompletionCallbacksListener.onClickThrough(clickThroughUrl);
                            }
                        }

                        @Override
                        public void updateMuteState(boolean muted) {
                            Loggi.d(TAG, "mute postroll=" + muted);
                            setVolumeEnabled(!muted);
                        }

                        @Override
                        public void onMute(boolean isMuted) {
                        }

                        @Override
                        public void onCompletion() {
                            Loggi.w(TAG, "ADVERT_COMPLETE:" + mPostRollPosition);
                            mPostRollPosition++;
                            trackCreativeEnd(ad.getPlacementType());
                            if (mPostRollPosition >= mAdPostRoll.size()) {
                                mCompletionCallbacksListener.onPostRollCompleted();
                                if (!getVolumeMuteState()) {
                                    setVolumeEnabled(true);
                                }
                                finishPostRollSlot();
                            }
                        }

                        @Override
                        public void updateSkipTime(int timeFromStartPlayAdvert, int buttonAppearTime) {
                        }

                        @Override
                        public void onError(Exception exception) {
                            getAdVideoPanel().hideLoading();
                            trackCreativeError(ad.getPlacementType(), exception);
                            Loggi.e(TAG, "ADVERT_ERROR:" + exception.getMessage());
                            mPostRollPosition++;
                            if (mPostRollPosition >= mAdPostRoll.size()) {
                                for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                    callbacks.advertError(AnalyticsTrackerCallbacks.AdPosition.POSTROLL,
                                            AnalyticsTrackerCallbacks.AdErrorTypes.PLAYING_ERROR, exception);
                                }
                                finishPostRollSlot();
                                mCompletionCallbacksListener.onPostRollError();
                            }
                        }

                        @Override
                        public void updateTime(int currentTime, int duration) {
                        }

                        @Override
                        public void updateBufferingInfo(int bufferedPercentage) {
                        }

                        @Override
                        public void showQualityControl(List<Quality> qualities) {
                        }

                        @Override
                        public void onMetadataUpdate(Metadata trackMetadata, String rawMetaTimeStamp) {
                        }

                        @Override
                        public void onNextClick() {
                        }

                        @Override
                        public void onPreviousClick() {
                        }

                        @Override
                        public void onPauseClick() {
                        }

                        @Override
                        public void onPlayClick() {
                        }

                        @Override
                        public void onSeek(int timeMillis) {
                        }

                        @Override
                        public void onQualityClick() {
                        }

                        @Override
                        public void onStopClick() {
                        }
                    });
        } else mCompletionCallbacksListener.onPostRollCompleted();
    }

    @Override
    public void showPauseRoll() {
        Loggi.d(TAG, "show pause-roll:" + mPauseRollPosition);
        if (mAdPauseRoll != null && mPauseRollPosition < mAdPauseRoll.size()) {
            if (!mAdPauseRoll.get(mPauseRollPosition).hasAdInfo()) {
                Loggi.e(TAG, "empty_pause_roll:" + mPauseRollPosition + ","
                        + mAdPauseRoll.get(mPauseRollPosition).getUrl());
                mPauseRollPosition++;
                mAdPauseRollManager.loadNextAd();
                return;
            }
            mAdVideoPanelPresenter = new AdVideoPanelPresenter(
                    VitrinaTVPlayerApplication.getInstance(),
                    getAdVideoPanel(),
                    mVideoPlayer);
            PlaybackPosition playbackPosition = mPlayerDataSource.getVideoPlaybackPosition();
            // Keeps a position that tryShowMidRoll or an earlier pause-roll already saved.
            if (playbackPosition.isEmpty()) {
                playbackPosition.setPlaybackPosition(
                        getCurrentWindowIndex(),
                        getCurrentPlaybackPosition()
                );
                Log.d("PlaybackPosition", "default playback position " + playbackPosition.toString());
            }
            Ad ad = mAdPauseRoll.get(mPauseRollPosition);
            trackMainContentEnd();
            mAdVideoPanelPresenter.start(VitrinaTVPlayerApplication.getInstance(), ad,
                    mPlayerDataSource.getDrmInfo(), new AdVideoPanelPresenter.AdCallbacksListener() {
                        @Override
                        public void onStart() {
                            if (isAdSkippedWithCloseAct) {
                                mAdVideoPanelPresenter.pause();
                                isAdSkippedWithCloseAct = false;
                            }
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.advertBlock(AnalyticsTrackerCallbacks.AdPosition.PAUSEROLL, mAdPauseRoll.size());
                                callbacks.advert(AnalyticsTrackerCallbacks.AdPosition.PAUSEROLL);
                            }
                            VideoAdInfo videoAdInfo = (VideoAdInfo) ad.getInfo();
                            mIsAdPlaying = true;
                            mCompletionCallbacksListener.onPauseRollStarted(videoAdInfo.getId());
                            // The main panel is enabled again but hidden while the ad panel shows.
                            getVideoPanel().enable();
                            getVideoPanel().gone();
                            getAdVideoPanel().show();
                            getAdVideoPanel().showAdvertLabel(mAdPauseRoll.size(), mPauseRollPosition);
                            getAdVideoPanel().hideLoading();
                            // Marks that a creative took the player, so finishPauseRollSlot must
                            // rebuild the main video.
                            mPauseRollVideoStarted++;
                            trackCreativeStart(ad.getPlacementType());
                        }

                        @Override
                        public void onSkipClicked() {
                            trackCreativeSkip(ad.getPlacementType());
                            Loggi.w(TAG, "ADVERT SKIPPED:" + mPauseRollPosition);
                            mPauseRollPosition++;
                            // The creative's last reported time is handed to subtractPosition and
                            // then cleared, so the next creative starts counting from zero.
                            playbackPosition.subtractPosition(mPauseRollPlayedTime);
                            mPauseRollPlayedTime = 0;
                            Log.d("PlaybackPosition", "result playback position " + playbackPosition.toString());
                            if (mPauseRollPosition >= mAdPauseRoll.size()) {
                                mCompletionCallbacksListener.onPauseRollCompleted();
                                if (!getVolumeMuteState()) {
                                    setVolumeEnabled(true);
                                }
                                finishPauseRollSlot(true);
                            }
                        }

                        @Override
                        public void onClickThrough(String clickThroughUrl, AdCloseEnum adCloseEnum) {
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.advertClick(AnalyticsTrackerCallbacks.AdPosition.PAUSEROLL);
                            }
                            trackAdvertClick(ad.getPlacementType());
                            if (adCloseEnum.equals(AdCloseEnum.YES)) {
                                playbackPosition.subtractPosition(mPauseRollPlayedTime);
                                mPauseRollPlayedTime = 0;
                                mPauseRollPosition++;
                                if (mPauseRollPosition >= mAdPauseRoll.size()) {
                                    mAdVideoPanelPresenter.stop();
                                    mCompletionCallbacksListener.onPauseRollCompleted();
                                    if (!getVolumeMuteState()) {
                                        setVolumeEnabled(true);
                                    }
                                    // After a closing click-through on the last ad the content is
                                    // rebuilt without autoplay, and the close flag also pauses it
                                    // when it starts.
                                    finishPauseRollSlot(false);
                                }
                                isAdSkippedWithCloseAct = true;
                                mCompletionCallbacksListener.onClickThrough(clickThroughUrl);
                            } else {
                                mAdVideoPanelPresenter.pause();
                                mCompletionCallbacksListener.onPauseRollPaused();
                                mCompletionCallbacksListener.onClickThrough(clickThroughUrl);
                            }
                        }

                        @Override
                        public void updateMuteState(boolean muted) {
                            Loggi.d(TAG, "mute pause-roll=" + muted);
                            setVolumeEnabled(!muted);
                        }

                        @Override
                        public void onMute(boolean isMuted) {
                        }

                        @Override
                        public void onCompletion() {
                            Loggi.w(TAG, "ADVERT COMPLETE:" + mPauseRollPosition);
                            mPauseRollPosition++;
                            playbackPosition.subtractPosition(mPauseRollPlayedTime);
                            mPauseRollPlayedTime = 0;
                            Log.d("PlaybackPosition", "result playback position " + playbackPosition.toString());
                            trackCreativeEnd(ad.getPlacementType());
                            if (mPauseRollPosition >= mAdPauseRoll.size()) {
                                mCompletionCallbacksListener.onPauseRollCompleted();
                                if (!getVolumeMuteState()) {
                                    setVolumeEnabled(true);
                                }
                                finishPauseRollSlot(true);
                            }
                        }

                        @Override
                        public void updateSkipTime(int timeFromStartPlayAdvert, int buttonAppearTime) {
                        }

                        @Override
                        public void onError(Exception exception) {
                            mPauseRollPosition++;
                            // A failure is counted as a started creative so the main video is
                            // still rebuilt at the end of the slot.
                            mPauseRollVideoStarted++;
                            trackCreativeError(ad.getPlacementType(), exception);
                            getAdVideoPanel().hideLoading();
                            Loggi.e(TAG, "ADVERT_ERROR:" + exception.getMessage());
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.advertError(AnalyticsTrackerCallbacks.AdPosition.PAUSEROLL,
                                        AnalyticsTrackerCallbacks.AdErrorTypes.PLAYING_ERROR, exception);
                            }
                            if (mPauseRollPosition >= mAdPauseRoll.size()) {
                                mCompletionCallbacksListener.onPauseRollError();
                                finishPauseRollSlot(true);
                            }
                        }

                        @Override
                        public void updateTime(int currentTime, int duration) {
                            // Keeps the creative's latest time for subtractPosition on skip,
                            // completion or a closing click-through.
                            mPauseRollPlayedTime = currentTime;
                        }

                        @Override
                        public void updateBufferingInfo(int bufferedPercentage) {
                        }

                        @Override
                        public void showQualityControl(List<Quality> qualities) {
                        }

                        @Override
                        public void onMetadataUpdate(Metadata trackMetadata, String rawMetaTimeStamp) {
                        }

                        @Override
                        public void onNextClick() {
                        }

                        @Override
                        public void onPreviousClick() {
                        }

                        @Override
                        public void onPauseClick() {
                        }

                        @Override
                        public void onPlayClick() {
                        }

                        @Override
                        public void onSeek(int timeMillis) {
                        }

                        @Override
                        public void onQualityClick() {
                        }

                        @Override
                        public void onStopClick() {
                        }
                    });
        } else {
            // Reports an error for a used-up or missing list; content is not resumed here.
            mCompletionCallbacksListener.onPauseRollError();
            trackCreativeError(883, new WrongAdPositionException("Wrong ad position"));
        }
    }

    /**
     * Closes the pause-roll slot. Example: if the only ad was a NoBanner, the counter is 0 and
     * playMainVideo resumes the prepared content; if a creative started, showMainVideo rebuilds
     * the presenter from the saved position. Counters are reset and a fresh manager is built from
     * currentItem's pause-roll URLs.
     */
    private void finishPauseRollSlot(boolean shouldBackToPlayMainVideo) {
        trackAdSlotComplete(883);

        if (mPauseRollVideoStarted > 0)
            showMainVideo(shouldBackToPlayMainVideo, true);
        else
            playMainVideo();

        mPauseRollVideoStarted = 0;
        mPauseRollPosition = 0;
        initPauseAdManagers(currentItem.getPauseRollURL());
        mIsAdPlaying = false;
    }

    /**
     * The post-roll slot only tracks its end and clears the ad flag; nothing is restarted.
     */
    private void finishPostRollSlot() {
        trackAdSlotComplete(882);
        mIsAdPlaying = false;
    }

    /**
     * Starts the main video before clearing the ad flag.
     */
    private void finishPreRollSlot(boolean shouldBackToPlayMainVideo) {
        trackAdSlotComplete(881);
        showMainVideo(shouldBackToPlayMainVideo, true);
        mIsAdPlaying = false;
    }

    /**
     * Closes the mid-roll slot. The state check runs before mIsAdPlaying is cleared, so ADVERT
     * still reflects a creative that took the player; if the slot was dropped while content or a
     * restriction stream played, playback is left alone. A fresh manager, index 0 and an unset
     * budget prepare the next slot.
     */
    private void finishMidRollSlot(boolean shouldBackToPlayMainVideo) {
        trackAdSlotComplete(884);

        if (getState() == VideoPlayer.State.ADVERT || getState() == VideoPlayer.State.ERROR || getState() == VideoPlayer.State.NULL) {
            showMainVideo(shouldBackToPlayMainVideo, true);
        }
        initMidAdManagers(currentItem.getMidrollURL());
        mMidRollPosition = 0;
        mMidRollInsertDuration = -1;
        mIsAdPlaying = false;
    }

    /**
     * Reports firstPlayOrAd once, from the first pre-roll or main-video start; with no statistic
     * callbacks the flag is never set.
     */
    private void trackFirstPlayOrAdIfNeed() {
        if (mVitrinaTrackerCallbacks != null) {
            if (!mIsFirstPlayOrAdTracked) {
                mIsFirstPlayOrAdTracked = true;
                mVitrinaTrackerCallbacks.firstPlayOrAd();
            }
        }
    }

    /**
     * Reports the end only while main content or the restriction stream is playing, so calling it
     * again during an ad sends nothing; the heartbeat is stopped along with it.
     */
    private void trackMainContentEnd() {
        boolean isMainVideoPlaying = getState() == VideoPlayer.State.STARTED || getState() == VideoPlayer.State.RESTRICTION;
        if (mVitrinaTrackerCallbacks != null && isMainVideoPlaying) {
            if (mHeartbeatTracker != null) {
                mHeartbeatTracker.stopHeartbeat();
                mVitrinaTrackerCallbacks.mainContentEnd();
            }
        }
    }

    private void trackMainContentPauseEnd() {
        if (mVitrinaTrackerCallbacks != null) {
            mVitrinaTrackerCallbacks.mainContentPauseEnd();
        }
    }

    private void trackMainContentError(Throwable error) {
        if (mVitrinaTrackerCallbacks != null) {
            mVitrinaTrackerCallbacks.mainContentError(error);
        }
    }

    private void trackAdvertClick(int placementType) {
        if (mVitrinaTrackerCallbacks != null) {
            mVitrinaTrackerCallbacks.advertClick(placementType);
        }
    }

    private void trackBlackoutStart() {
        if (mVitrinaTrackerCallbacks != null) {
            mVitrinaTrackerCallbacks.blackoutStart();
        }
    }

    private void trackCreativeEnd(int placementType) {
        if (mVitrinaTrackerCallbacks != null) {
            mVitrinaTrackerCallbacks.creativeEnd(placementType);
        }
    }

    /**
     * Every error is logged, even when it is not forwarded.
     */
    private void trackCreativeError(int placementType, Throwable cause) {
        Loggi.e("ADVERT_ERROR: ", cause);
        // A no-banner ad on another slot's listener comes without a cause, which the tracker
        // cannot take.
        if (mVitrinaTrackerCallbacks != null && cause != null) {
            mVitrinaTrackerCallbacks.creativeError(placementType, cause);
        }
    }

    private void trackCreativeRequest(int placementType) {
        if (mVitrinaTrackerCallbacks != null) {
            mVitrinaTrackerCallbacks.creativeRequest(placementType);
        }
    }

    private void trackCreativeStart(int placementType) {
        if (mVitrinaTrackerCallbacks != null) {
            mVitrinaTrackerCallbacks.creativeStart(placementType);
        }
    }

    private void trackCreativeSkip(int placementType) {
        if (mVitrinaTrackerCallbacks != null) {
            mVitrinaTrackerCallbacks.creativeSkip(placementType);
        }
    }

    private void trackAdSlotComplete(int placementType) {
        if (mVitrinaTrackerCallbacks != null) {
            mVitrinaTrackerCallbacks.adSlotEnd(placementType);
        }
    }

    private void trackInitPlayerComplete() {
        if (mVitrinaTrackerCallbacks != null) {
            mVitrinaTrackerCallbacks.playerInitComplete();
        }
    }

    /**
     * The task fetches the schedule and reposts itself after the data source's refresh period, so
     * it keeps running until stop() removes it.
     */
    private void setupAdScheduleUpdate() {
        mAdUpdateSchedule = new Runnable() {
            @Override
            public void run() {
                getAdInjectionsSchedule();
                mHandler.postDelayed(this, mPlayerDataSource.getAdScheduleRefreshPeriod());
            }
        };
        mHandler.post(mAdUpdateSchedule);
    }

    /**
     * Each refresh starts a thread for the repository call; its result replaces mAdInjections,
     * which tryInjectAd reads on the handler's thread. With no repository the list stays as it
     * was.
     */
    private void getAdInjectionsSchedule() {
        new Thread(
                () -> {
                    if (mPlayerDataSource.getAdvertInjectionsRepository() != null) {
                        mAdInjections = mPlayerDataSource.getAdvertInjectionsRepository().getSchedule();
                    }
                }).start();
    }

    /**
     * Each metadata update carries a raw stream time string; a parse failure yields 0, which the
     * tracker and the resolver still receive but the mid-roll check ignores.
     */
    private void setupMetadataListener() {
        mVideoPlayer.setOnMetadataChangeListener((metadata, rawTimestamp) -> {
            long timestamp = convertTimestampToLong(rawTimestamp);
            putTimestampIntoTracker(timestamp);
            putTimestampIntoRestrictionObserver(timestamp);
            checkTimestampAndStartMidRollIfNeed(timestamp);
        });
    }

    /**
     * Two trigger modes: without injections the head of the shared mid-roll queue decides, with
     * injections the fetched schedule does. Nothing runs after releaseAdManagers or for a 0
     * timestamp.
     */
    private void checkTimestampAndStartMidRollIfNeed(long timestamp) {
        if (isAdManagerAvailable(mAdMidRollManager)) {
            if (timestamp != 0) {
                if (!mPlayerDataSource.isUsingAdInjections()) {
                    Queue<AdSlot> midRollQueue = AdSlotQueueKeeper.INSTANCE.getMidRollQueue();
                    // At most one slot is taken per metadata update. Example: a slot starting at
                    // 1000000 with duration 60000 and a timestamp of 1010000 gives a lateness of
                    // 10000 and a mid-roll of 50000; at 1070000 the lateness of 70000 exceeds the
                    // duration, so the slot is taken and marked played but nothing shows.
                    if (midRollQueue.peek() != null && timestamp >= midRollQueue.peek().getStartTime()) {
                        AdSlot adSlot = midRollQueue.poll();
                        AdSlotQueueKeeper.INSTANCE.addAdSlotToPlayed(adSlot);
                        double timeDifferenceInMilliseconds = timestamp - adSlot.getStartTime();
                        if (timeDifferenceInMilliseconds < adSlot.getDuration()) {
                            tryShowMidRoll(adSlot.getDuration() - timeDifferenceInMilliseconds);
                        }
                    }
                } else tryInjectAd(timestamp, mAdInjections);
            }
        }
    }

    /**
     * Works in seconds of stream time. The first injection whose isValid accepts streamTime starts
     * a mid-roll for what is left of it, and its end time then blocks further triggers. Example:
     * start 100 s, duration 30 s and streamTime 110 s leave 20 s, passed through secondsToMs.
     */
    private void tryInjectAd(double timestamp, List<AdInjection> injections) {
        if (!injections.isEmpty()) {
            double streamTime = TimeUtils.msToSeconds(timestamp);
            Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU, "tryInjectAd: streamTime %.0f", timestamp));
            Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU, "tryInjectAd: ad starts after %s", LogHelper.INSTANCE.nextAdStartsAfter(streamTime, injections)));
            if (mLastAdInjectionTimestamp < streamTime) {
                for (AdInjection adInjection : injections) {
                    if (adInjection.isValid(streamTime)) {
                        double timePassedFromAdInjectionStart = streamTime - adInjection.getAdInjectionStartTimestamp();
                        tryShowMidRoll(TimeUtils.secondsToMs(
                                adInjection.getAdInjectionDuration() - timePassedFromAdInjectionStart));
                        mLastAdInjectionTimestamp = adInjection.getAdInjectionEndTimestamp();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void showMidRoll(double insertDuration) {
        Loggi.d(TAG, "show mid-roll:" + mMidRollPosition);
        if (mAdMidRoll == null || mMidRollPosition >= mAdMidRoll.size()) {
            Loggi.d(TAG, "mAdMidRoll is empty on p" + mMidRollPosition);
            trackCreativeError(884, new WrongAdPositionException("Wrong ad position"));
            mCompletionCallbacksListener.onMidRollError();
            return;
        }
        // An unfilled or non-video ad goes to nextMidRollIfNeed, which advances the index or
        // closes the slot.
        if (!mAdMidRoll.get(mMidRollPosition).hasAdInfo() ||
                !(mAdMidRoll.get(mMidRollPosition).getInfo() instanceof VideoAdInfo)) {
            Loggi.e(TAG, "empty_Mid_roll:"
                    + mMidRollPosition + "," + mAdMidRoll.get(mMidRollPosition).getUrl());
            nextMidRollIfNeed(mAdMidRoll.get(mMidRollPosition), false, null);
            return;
        }

        PlaybackPosition playbackPosition = mPlayerDataSource.getVideoPlaybackPosition();
        if (playbackPosition.isEmpty()) {
            playbackPosition.setPlaybackPosition(
                    getCurrentWindowIndex(),
                    getCurrentPlaybackPosition()
            );
        }
        // -1 marks that the duration of the current mid-roll slot is not set yet
        if (mMidRollInsertDuration == -1) {
            mMidRollInsertDuration = insertDuration;
        }

        Ad ad = mAdMidRoll.get(mMidRollPosition);
        VideoAdInfo videoAdInfo = (VideoAdInfo) ad.getInfo();
        if (videoAdInfo.getVideoDuration() <= mMidRollInsertDuration) {
            mAdVideoPanelPresenter = new AdVideoPanelPresenter(
                    VitrinaTVPlayerApplication.getInstance(),
                    getAdVideoPanel(),
                    mVideoPlayer);

            trackMainContentEnd();
            mAdVideoPanelPresenter.start(
                    VitrinaTVPlayerApplication.getInstance(), ad, mPlayerDataSource.getDrmInfo(),
                    new AdVideoPanelPresenter.AdCallbacksListener() {
                        @Override
                        public void onStart() {
                            if (isAdSkippedWithCloseAct) {
                                mAdVideoPanelPresenter.pause();
                                isAdSkippedWithCloseAct = false;
                            }
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.advertBlock(AnalyticsTrackerCallbacks.AdPosition.MIDROLL, mAdMidRoll.size());
                                callbacks.advert(AnalyticsTrackerCallbacks.AdPosition.MIDROLL);
                            }
                            // The played time is reset per creative so a skip right after start
                            // does not subtract the previous creative's time.
                            mMidRollPlayedTime = 0;
                            mIsAdPlaying = true;
                            mCompletionCallbacksListener.onMidRollStarted(videoAdInfo.getId());
                            getVideoPanel().gone();
                            getAdVideoPanel().show();
                            getAdVideoPanel().showAdvertLabel(mAdMidRoll.size(), mMidRollPosition);
                            getAdVideoPanel().hideLoading();
                            trackCreativeStart(ad.getPlacementType());
                        }

                        @Override
                        public void onSkipClicked() {
                            trackCreativeSkip(ad.getPlacementType());
                            Loggi.w(TAG, "ADVERT SKIPPED:" + mMidRollPosition);
                            // Skip and completion shrink the budget by the creative's last
                            // reported time before moving on.
                            mMidRollInsertDuration -= mMidRollPlayedTime;
                            mMidRollPosition++;
                            if (mMidRollPosition >= mAdMidRoll.size()) {
                                mCompletionCallbacksListener.onMidRollCompleted();
                                if (!getVolumeMuteState()) {
                                    setVolumeEnabled(true);
                                }
                                finishMidRollSlot(true);
                            }
                        }

                        @Override
                        public void onClickThrough(String clickThroughUrl, AdCloseEnum adCloseEnum) {
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.advertClick(AnalyticsTrackerCallbacks.AdPosition.MIDROLL);
                            }
                            trackAdvertClick(ad.getPlacementType());
                            // A closing click-through advances the index without reducing the
                            // budget; on the last ad the slot ends without autoplay.
                            if (adCloseEnum.equals(AdCloseEnum.YES)) {
                                mMidRollPosition++;
                                if (mMidRollPosition >= mAdMidRoll.size()) {
                                    mAdVideoPanelPresenter.stop();
                                    mCompletionCallbacksListener.onMidRollCompleted();
                                    if (!getVolumeMuteState()) {
                                        setVolumeEnabled(true);
                                    }
                                    finishMidRollSlot(false);
                                }
                                isAdSkippedWithCloseAct = true;
                                mCompletionCallbacksListener.onClickThrough(clickThroughUrl);
                            } else {
                                mAdVideoPanelPresenter.pause();
                                mCompletionCallbacksListener.onMidRollPaused();
                                mCompletionCallbacksListener.onClickThrough(clickThroughUrl);
                            }
                        }

                        @Override
                        public void updateMuteState(boolean muted) {
                            Loggi.d(TAG, "mute mid-roll=" + muted);
                            setVolumeEnabled(!muted);
                        }

                        @Override
                        public void onMute(boolean isMuted) {
                        }

                        @Override
                        public void onCompletion() {
                            Loggi.w(TAG, "ADVERT COMPLETE:" + mMidRollPosition);
                            mMidRollInsertDuration -= mMidRollPlayedTime;
                            mMidRollPosition++;

                            trackCreativeEnd(ad.getPlacementType());
                            if (mMidRollPosition >= mAdMidRoll.size()) {
                                mCompletionCallbacksListener.onMidRollCompleted();
                                if (!getVolumeMuteState()) {
                                    setVolumeEnabled(true);
                                }
                                finishMidRollSlot(true);
                            }
                        }

                        @Override
                        public void updateSkipTime(int timeFromStartPlayAdvert, int buttonAppearTime) {
                        }

                        @Override
                        public void onError(Exception exception) {
                            // Each failed creative reports onMidRollError; the last one also
                            // reports completion and closes the slot.
                            mMidRollPosition++;
                            trackCreativeError(ad.getPlacementType(), exception);
                            getAdVideoPanel().hideLoading();
                            mCompletionCallbacksListener.onMidRollError();
                            Loggi.e(TAG, "ADVERT ERROR:" + exception.getMessage());
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.advertError(AnalyticsTrackerCallbacks.AdPosition.MIDROLL,
                                        AnalyticsTrackerCallbacks.AdErrorTypes.PLAYING_ERROR, exception);
                            }
                            if (mMidRollPosition >= mAdMidRoll.size()) {
                                mCompletionCallbacksListener.onMidRollCompleted();
                                finishMidRollSlot(true);
                            }
                        }

                        @Override
                        public void updateTime(int currentTime, int duration) {
                            mMidRollPlayedTime = currentTime;
                        }

                        @Override
                        public void updateBufferingInfo(int bufferedPercentage) {
                        }

                        @Override
                        public void showQualityControl(List<Quality> qualities) {
                        }

                        @Override
                        public void onMetadataUpdate(Metadata trackMetadata, String rawMetaTimeStamp) {
                        }

                        @Override
                        public void onNextClick() {
                        }

                        @Override
                        public void onPreviousClick() {
                        }

                        @Override
                        public void onPauseClick() {
                        }

                        @Override
                        public void onPlayClick() {
                        }

                        @Override
                        public void onSeek(int timeMillis) {
                        }

                        @Override
                        public void onQualityClick() {
                        }

                        @Override
                        public void onStopClick() {
                        }
                    }
            );
        } else {
            // The creative does not fit, so the slot ends here. If an earlier creative still holds
            // the player (ADVERT), the main video restarts with autoplay and the slot end is
            // tracked; otherwise only the ad panel is hidden. Budget and index are reset and a
            // fresh manager is built.
            mCompletionCallbacksListener.onMidRollCompleted();
            if (!getVolumeMuteState()) {
                setVolumeEnabled(true);
            }
            if (getState() == VideoPlayer.State.ADVERT) {
                mIsAdPlaying = false;
                trackAdSlotComplete(ad.getPlacementType());

                showMainVideo(true, true);
                mMidRollPlayedTime = 0;
            } else {
                getAdVideoPanel().gone();
            }
            mMidRollPosition = 0;
            mMidRollInsertDuration = -1;
            initMidAdManagers(currentItem.getMidrollURL());
        }
    }

    /**
     * Moves past a mid-roll ad that brought no creative or failed to load. The error is tracked
     * once, and an ad of another placement on this listener is reported as a mid-roll error.
     */
    private void nextMidRollIfNeed(Ad ad, boolean hasError, @Nullable Throwable cause) {
        boolean errorTracking = false;
        getAdVideoPanel().hideLoading();
        if (hasError) {
            errorTracking = true;
            trackCreativeError(ad.getPlacementType(), cause);
        }

        if (ad.getPlacementType() == 884) {
            mMidRollPosition++;
            // The last ad closes the slot; the analytics callbacks hear of a failure only in that
            // case.
            if (mMidRollPosition >= mAdMidRoll.size()) {
                if (hasError) {
                    for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                        callbacks.advertError(AnalyticsTrackerCallbacks.AdPosition.MIDROLL,
                                AnalyticsTrackerCallbacks.AdErrorTypes.PLAYING_ERROR, cause);
                    }
                }
                mCompletionCallbacksListener.onMidRollCompleted();
                if (!getVolumeMuteState()) {
                    setVolumeEnabled(true);
                }
                finishMidRollSlot(true);
            } else if (isAdManagerAvailable(mAdMidRollManager)) {
                mAdMidRollManager.loadNextAd();
            }
        } else {
            mIsAdPlaying = false;
            mCompletionCallbacksListener.onMidRollError();
            if (!errorTracking) trackCreativeError(ad.getPlacementType(), cause);
        }
    }

    /**
     * Same rule for pause-roll; closing the slot re-enables the main panel, and an ad of another
     * placement reports a pause-roll error.
     */
    private void nextPauseRollIfNeed(Ad ad, boolean hasError, @Nullable Throwable cause) {
        getAdVideoPanel().hideLoading();
        boolean errorIsTracking = false;
        if (hasError) {
            errorIsTracking = true;
            trackCreativeError(ad.getPlacementType(), cause);
        }

        if (ad.getPlacementType() == 883) {
            mPauseRollPosition++;
            if (mPauseRollPosition >= mAdPauseRoll.size()) {
                if (hasError) {
                    for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                        callbacks.advertError(AnalyticsTrackerCallbacks.AdPosition.PAUSEROLL,
                                AnalyticsTrackerCallbacks.AdErrorTypes.PLAYING_ERROR, cause);
                    }
                }
                mCompletionCallbacksListener.onPauseRollCompleted();
                getVideoPanel().enable();
                if (!getVolumeMuteState()) {
                    setVolumeEnabled(true);
                }
                finishPauseRollSlot(true);
            } else if (isAdManagerAvailable(mAdPauseRollManager)) {
                mAdPauseRollManager.loadNextAd();
            }
        } else {
            mIsAdPlaying = false;
            mCompletionCallbacksListener.onPauseRollError();
            if (!errorIsTracking) trackCreativeError(ad.getPlacementType(), cause);
            getVideoPanel().enable();
        }
    }

    /**
     * Pre-roll and post-roll share mAdManager, so an ad of another placement reaching the
     * post-roll listener is handled as a pre-roll failure and the main video is shown.
     */
    private void nextPostRollIfNeed(Ad ad, boolean hasError, @Nullable Throwable cause) {
        mAdVideoPanel.hideLoading();
        boolean isTrackingError = false;
        if (hasError) {
            isTrackingError = true;
            trackCreativeError(ad.getPlacementType(), cause);
        }

        if (ad.getPlacementType() == 882) {
            mPostRollPosition++;
            if (mPostRollPosition >= mAdPostRoll.size()) {
                if (hasError) {
                    for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                        callbacks.advertError(AnalyticsTrackerCallbacks.AdPosition.POSTROLL,
                                AnalyticsTrackerCallbacks.AdErrorTypes.PLAYING_ERROR, cause);
                    }
                }
                mCompletionCallbacksListener.onPostRollCompleted();
                if (!getVolumeMuteState()) {
                    setVolumeEnabled(true);
                }
                finishPostRollSlot();
            } else if (isAdManagerAvailable(mAdManager)) {
                mAdManager.loadNextAd();
            }
        } else {
            mIsAdPlaying = false;
            mCompletionCallbacksListener.onPreRollError();
            if (!isTrackingError) trackCreativeError(ad.getPlacementType(), cause);
            showMainVideo(mPlayerDataSource.isAutoPlaybackMainVideo(), true);
        }
    }

    /**
     * Mirror of the post-roll case: a post-roll ad reaching the pre-roll listener reports a
     * post-roll error. The last pre-roll closes the slot with the data source's autoplay setting,
     * and failures go to analytics as UNKNOWN_ERROR.
     */
    private void nextPreRollIfNeed(Ad ad, boolean hasError, @Nullable Throwable cause) {
        getAdVideoPanel().hideLoading();
        boolean isPreRoll = ad.getPlacementType() == 881;
        boolean errorTrack = false;
        if (hasError) {
            errorTrack = true;
            trackCreativeError(ad.getPlacementType(), cause);
        }

        if (isPreRoll) {
            mPreRollPosition++;
            if (mPreRollPosition >= mAdPreRoll.size()) {
                if (hasError) {
                    for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                        callbacks.advertError(AnalyticsTrackerCallbacks.AdPosition.PREROLL,
                                AnalyticsTrackerCallbacks.AdErrorTypes.UNKNOWN_ERROR, cause);
                    }
                }
                finishPreRollSlot(mPlayerDataSource.isAutoPlaybackMainVideo());
            } else if (isAdManagerAvailable(mAdManager)) {
                mAdManager.loadNextAd();
            }
        } else {
            mIsAdPlaying = false;
            mCompletionCallbacksListener.onPostRollError();
            if (!errorTrack) trackCreativeError(ad.getPlacementType(), cause);
        }
    }

    /**
     * Copies the player's current bitrate onto the active Cdn entry; called before the list is
     * handed out and when main content starts.
     */
    private void updateCdnBitrate() {
        Cdn activeCdn = getCurrentCdn();
        if (activeCdn != null) {
            activeCdn.setBandwidth(getCurrentBandwidth());
        }
    }

    @Override
    public String getSteamUrl() {
        return mPlayerDataSource.getSourceInfo().getVideoUrl();
    }

    @Override
    public VideoPlayer.State getPlayerState() {
        return getState();
    }

    @Override
    public int getSummaryWatchTime() {
        // Whole seconds since start(); for example 95500 ms later it returns 95, because integer
        // division truncates.
        return (int) ((System.currentTimeMillis() - summaryWatchTime) / 1000);
    }

    @Override
    public int getTimeFromStartWatching() {
        return timeUnpausedWatching;
    }

    @Override
    public long getCurrentBandwidth() {
        return mVideoPlayer.getQuality().getBitrate();
    }

    @Override
    public String getVideoType() {
        // Always the LIVE label, whatever urlType holds.
        return VitrinaPlayerMetaInfo.UrlType.LIVE.toString();
    }

    @Override
    public String getPlayingVideoFormat() {
        Cdn cdn = getCurrentCdn();
        // "hls" is returned when no Cdn entry is active.
        String currentVideoFormat = "hls";
        if (cdn != null) {
            currentVideoFormat = cdn.getVideoType();
        }
        return currentVideoFormat;
    }

    @Override
    public String getTitle() {
        return mPlayerDataSource.getTitle();
    }

    @Override
    public void setInternalOnBufferingChangedListener() {
        // Counts buffering starts on the active Cdn, at most one per COUNT_GAP; the end of
        // buffering is ignored.
        setOnBufferingChangedListener(isBufferingVideo -> {
            Cdn cdn = getCurrentCdn();
            if (cdn != null) {
                if (isBufferingVideo && System.currentTimeMillis() - lastBufferTimestamp > COUNT_GAP) {
                    lastBufferTimestamp = System.currentTimeMillis();
                    cdn.incrementBuffering();
                }
            }
        });
    }

    @Override
    @NonNull
    public List<Cdn> getCdnList() {
        // Refreshes the active entry's bandwidth, then returns the field itself, so callers see
        // later changes and any edits they make land in this list.
        updateCdnBitrate();
        return cdnList;
    }

    @Override
    public void clearCdnErrors() {
        for (Cdn cdn : cdnList) {
            cdn.clearError();
        }
    }

    @Override
    public void clearCdnSwitches() {
        for (Cdn cdn : cdnList) {
            cdn.clearSwitcher();
        }
    }

    @Override
    public void clearBuffering() {
        for (Cdn cdn : cdnList) {
            cdn.clearBuffering();
        }
    }

    @Override
    @Nullable
    public Cdn getCurrentCdn() {
        // The first active entry wins; null when none is active or the list is empty.
        for (Cdn cdn : cdnList) {
            if (cdn.isActive()) {
                return cdn;
            }
        }
        return null;
    }

    @Override
    public void showMainVideo(boolean shouldBackToPlayMainVideo, boolean needUpdatePlayerSlot) {
        Loggi.d(TAG, "show main video");
        mCompletionCallbacksListener.onStartMainVideo();
        getAdVideoPanel().gone();
        mVideoPanelPresenter = new VideoPanelPresenter(
                getVideoPanel(),
                mVideoPlayer);
        mVideoPanelPresenter.start(VitrinaTVPlayerApplication.getInstance(),
                mPlayerDataSource.getSourceInfo(),
                mPlayerDataSource.getVideoPlaybackPosition(),
                shouldBackToPlayMainVideo,
                new VideoPanelPresenter.Callbacks() {

                    // Per-presenter state: every showMainVideo call creates a new callbacks
                    // object, so midpoint and step tracking restart after each ad.
                    private boolean midPointWasPassed;
                    private int savedTime;
                    private static final int TIME_STEP_MILLIS = 1000 * 30; // 30 sec

                    @Override
                    public void updateMuteState(boolean muted) {
                        Loggi.d(TAG, "mute in video=" + muted);
                    }

                    @Override
                    public void onStart() {
                        // Order: heartbeat, first-play report, a possible pause after a closing
                        // click-through, then bitrate refresh and analytics play.
                        mHeartbeatTracker.startHeartbeat();
                        trackFirstPlayOrAdIfNeed();
                        if (isAdSkippedWithCloseAct) {
                            mVideoPlayer.pause();
                            isAdSkippedWithCloseAct = false;
                        }

                        updateCdnBitrate();
                        for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                            callbacks.play();
                        }

                    }

                    @Override
                    public void updateTime(int currentTime, int duration) {
                        // middle() fires when playback crosses the midpoint upward; because the
                        // flag is recomputed on every tick, seeking back before the midpoint and
                        // crossing it again fires it again.
                        timeUnpausedWatching++;
                        int timeMiddle = duration / 2;
                        if (currentTime >= timeMiddle && !midPointWasPassed) {
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.middle();
                            }
                        }
                        midPointWasPassed = currentTime >= timeMiddle;

                        // playing() reports each 30-second mark once when it is reached. Example:
                        // savedTime 59000 and currentTime 60500 give step 60000, above 59000, so
                        // playing(60); the next tick at 61500 gives step 60000, not above 60500,
                        // so nothing.
                        if (currentTime > savedTime) {
                            int step = currentTime - (currentTime % TIME_STEP_MILLIS);
                            if (step > savedTime) {
                                for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                    callbacks.playing(step / 1000);
                                }
                            }
                        }
                        savedTime = currentTime;
                    }

                    @Override
                    public void updateSkipTime(int timeFromStartPlayAdvert, int buttonAppearTime) {

                    }

                    @Override
                    public void updateBufferingInfo(int bufferedPercentage) {

                    }

                    @Override
                    public void showQualityControl(List<Quality> qualities) {
                        mCompletionCallbacksListener.showQualityControl(qualities);
                    }

                    @Override
                    public void onMetadataUpdate(Metadata trackMetadata, String rawMetaTimeStamp) {
                        mCompletionCallbacksListener.onMetadataUpdate(trackMetadata, rawMetaTimeStamp);
                    }

                    @Override
                    public void onNextClick() {
                        mCompletionCallbacksListener.onNextClick();
                    }

                    @Override
                    public void onPreviousClick() {
                        mCompletionCallbacksListener.onPreviousClick();
                    }

                    @Override
                    public void onPauseClick() {
                        trackMainContentEnd();
                        // The pause time later decides whether the next play click starts a
                        // pause-roll.
                        lastPauseTimestamp = System.currentTimeMillis();
                        if (mCompletionCallbacksListener != null) {
                            mCompletionCallbacksListener.onPauseClick();
                        }
                    }

                    @Override
                    public void onPlayClick() {
                        mCompletionCallbacksListener.onPlayClick();
                        trackMainContentPauseEnd();
                        // A pause-roll runs only when a delay is configured, ads exist, a pause
                        // was recorded and it lasted longer than the delay. Example: delay 60000
                        // and a 90 s pause start a pause-roll; a 30 s pause just resumes. Clearing
                        // lastPauseTimestamp stops the same pause from triggering twice.
                        if (mPlayerDataSource.getPauseRollDelay() != 0
                                && mAdPauseRoll != null
                                && !mAdPauseRoll.isEmpty()
                                && lastPauseTimestamp > 0
                                && (System.currentTimeMillis() - lastPauseTimestamp > mPlayerDataSource.getPauseRollDelay())) {
                            getVideoPanel().disable();
                            lastPauseTimestamp = 0;
                            tryShowPauseRoll();
                        } else {
                            playMainVideo();
                        }

                    }

                    @Override
                    public void onSeek(int timeMillis) {
                        mCompletionCallbacksListener.onSeek(timeMillis);
                    }

                    @Override
                    public void onQualityClick() {
                        mCompletionCallbacksListener.onQualityClick();
                    }

                    @Override
                    public void onStopClick() {
                        trackMainContentEnd();
                        mCompletionCallbacksListener.onStopClick();
                    }

                    @Override
                    public void onMute(boolean isMuted) {
                        mCompletionCallbacksListener.onMute(isMuted);
                    }

                    @Override
                    public void onCompletion() {
                        trackMainContentEnd();
                        for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                            callbacks.end();
                        }
                        mCompletionCallbacksListener.onMainVideoPlaybackCompleted();
                        mMainVideoPlaybackCompleted = true;
                        tryShowPostRoll();
                    }

                    @Override
                    public void onError(Exception exception) {
                        trackMainContentError(exception);
                        for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                            callbacks.error(exception);
                        }
                        mCompletionCallbacksListener.onMainVideoPlaybackError();
                        if (getState() != VideoPlayer.State.STARTED) {
                            trackMainContentEnd();
                        }
                        Cdn cdn = getCurrentCdn();
                        if (cdn != null) {
                            // Failures are counted against the active Cdn at most once per
                            // COUNT_GAP.
                            if (System.currentTimeMillis() - lastFailureTimestamp > COUNT_GAP) {
                                lastFailureTimestamp = System.currentTimeMillis();
                                cdn.incrementError();
                            }
                        }
                    }
                },  mPlayerDataSource.getDrmInfo(),
                needUpdatePlayerSlot);
    }

    private void startRestrictionObserve() {
        if (restrictionsResolver != null) {
            restrictionsResolver.startObserveRestrictions();
        }
    }

    private void stopRestrictionObserve() {
        if (restrictionsResolver != null) {
            restrictionsResolver.stopObserveRestrictions();
        }
    }

    /**
     * Plays the restriction replacement stream from its beginning with autoplay; with no
     * replacement URL the restriction flag is cleared and whatever plays keeps playing.
     */
    private void showRestriction() {
        Loggi.d(TAG, "show restriction");
        mAdVideoPanel.gone();
        mCompletionCallbacksListener.onStartMainVideo();
        boolean isValidRestrictionInfo = mPlayerDataSource.getRestrictionsApiInfo() != null &&
                !mPlayerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl().isEmpty();
        if (isValidRestrictionInfo) {
            SourceInfo source = new SourceInfo(
                    VideoType.UNKNOWN,
                    mPlayerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl());
            mVideoPanelPresenter = new VideoPanelPresenter(
                    getVideoPanel(),
                    mVideoPlayer);
            mVideoPanelPresenter.start(VitrinaTVPlayerApplication.getInstance(),
                    source,
                    PlaybackPosition.getEmptyPlaybackPosition(),
                    true,
                    new VideoPanelPresenter.Callbacks() {
                        @Override
                        public void updateMuteState(boolean muted) {

                        }

                        @Override
                        public void onStart() {
                            mHeartbeatTracker.startHeartbeat();
                            if (isAdSkippedWithCloseAct) {
                                mVideoPlayer.pause();
                                isAdSkippedWithCloseAct = false;
                            }
                            updateCdnBitrate();
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.play();
                            }

                        }

                        @Override
                        public void updateTime(int currentTime, int duration) {

                        }

                        @Override
                        public void updateSkipTime(int timeFromStartPlayAdvert, int buttonAppearTime) {

                        }

                        @Override
                        public void updateBufferingInfo(int bufferedPercentage) {

                        }

                        @Override
                        public void showQualityControl(List<Quality> qualities) {
                            mCompletionCallbacksListener.showQualityControl(qualities);
                        }

                        @Override
                        public void onMetadataUpdate(Metadata trackMetadata, String rawMetaTimeStamp) {

                        }

                        @Override
                        public void onNextClick() {
                            mCompletionCallbacksListener.onNextClick();
                        }

                        @Override
                        public void onPreviousClick() {
                            mCompletionCallbacksListener.onPreviousClick();
                        }

                        @Override
                        public void onPauseClick() {
                            trackMainContentEnd();
                            lastPauseTimestamp = System.currentTimeMillis();
                            if (mCompletionCallbacksListener != null) {
                                mCompletionCallbacksListener.onPauseClick();
                            }
                        }

                        @Override
                        public void onPlayClick() {
                            // In the restriction stream a play click just resumes; no pause-roll
                            // check is made.
                            mCompletionCallbacksListener.onPlayClick();
                            trackMainContentPauseEnd();
                            playMainVideo();
                        }

                        @Override
                        public void onSeek(int timeMillis) {
                            mCompletionCallbacksListener.onSeek(timeMillis);
                        }

                        @Override
                        public void onQualityClick() {
                            mCompletionCallbacksListener.onQualityClick();
                        }

                        @Override
                        public void onStopClick() {
                            trackMainContentEnd();
                            mCompletionCallbacksListener.onStopClick();
                        }

                        @Override
                        public void onMute(boolean isMuted) {
                            mCompletionCallbacksListener.onMute(isMuted);
                        }

                        @Override
                        public void onCompletion() {

                        }

                        @Override
                        public void onError(Exception exception) {
                            trackMainContentError(exception);
                            for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
                                callbacks.error(exception);
                            }
                            mCompletionCallbacksListener.onMainVideoPlaybackError();
                            Cdn cdn = getCurrentCdn();
                            if (cdn != null) {
                                if (System.currentTimeMillis() - lastFailureTimestamp > COUNT_GAP) {
                                    lastFailureTimestamp = System.currentTimeMillis();
                                    cdn.incrementError();
                                }
                            }
                        }

                    },  mPlayerDataSource.getDrmInfo(), false);
        } else {
            Loggi.e("Restriction replacement url is null or empty, show main video");
            mIsRestriction = false;
        }
    }


    /**
     * Teardown order: stop the schedule and restriction polling, detach the display before
     * releasing the player, stop both presenters, stop the started ad managers, end analytics
     * sessions and heartbeats, and clear the restriction flag. Ad manager callbacks that come
     * later find no manager.
     */
    @Override
    public void stop() {
        mHandler.removeCallbacks(mAdUpdateSchedule);
        if (restrictionsResolver != null) {
            restrictionsResolver.stopObserveRestrictions();
        }
        mVideoPlayer.setDisplay(null);
        mVideoPlayer.release();
        if (mAdVideoPanelPresenter != null) {
            mAdVideoPanelPresenter.stop();
        }
        if (mVideoPanelPresenter != null) {
            mVideoPanelPresenter.stop();
        }
        releaseAdManagers();
        for (AnalyticsTrackerCallbacks callbacks : mTrackerCallbacks) {
            callbacks.endSession();
        }
        mHeartbeatTracker.stopHeartbeat();
        mHeartbeatTracker.stopHeartbeatTns();
        mIsRestriction = false;
    }

    /**
     * Leaves a restriction: the tracker is told main video plays again and the main video is
     * rebuilt with the data source's autoplay setting.
     */
    @Override
    public void startMainVideo() {
        mIsRestriction = false;
        putBlackoutFlagIntoTracker(StreamType.MAIN_VIDEO);
        Loggi.d("Try to stop restriction");
        showMainVideo(mPlayerDataSource.isAutoPlaybackMainVideo(), true);
    }

    /**
     * Enters a restriction: the flag is set first so getState reports RESTRICTION, then the
     * blackout flag and start event go to the tracker, then the replacement stream starts.
     */
    @Override
    public void startRestriction() {
        mIsRestriction = true;
        putBlackoutFlagIntoTracker(StreamType.BLACKOUT);
        trackBlackoutStart();
        Loggi.d("Try to start restriction");
        showRestriction();
    }

    /**
     * As with putTimestampIntoTracker, only the concrete statistic tracker type accepts the stream
     * type.
     */
    private void putBlackoutFlagIntoTracker(@NonNull StreamType streamType) {
        if (mVitrinaTrackerCallbacks
                != null
                && mVitrinaTrackerCallbacks instanceof VitrinaStatisticTracker) {
            ((VitrinaStatisticTracker) mVitrinaTrackerCallbacks).setBlackoutFlag(streamType);
        }
    }

    /**
     * Notified by setItem with the item about to play, before the switch happens.
     */
    public interface OnItemChangeListener {
        void OnItemChange(Item item);
    }

    public interface OnSeekAllowedChangeListener {
        void OnSeekAllowedChange(boolean isAllow);
    }
}
