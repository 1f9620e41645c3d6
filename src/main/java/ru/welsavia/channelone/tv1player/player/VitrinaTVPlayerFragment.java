/*
 * Hosts a video player inside an Android fragment for live streams and VOD playlists. Its
 * configuration comes either from fragment arguments or from a remote config fetched with
 * Retrofit. onCreate builds the configuration and restores saved flags, onCreateView inflates the
 * control layouts the configuration names, and onViewCreated either starts the remote fetch or
 * goes straight to initializePlayer. For live content, a LiveStreamInfoProvider request hands
 * stream info to playlistListener, which builds a LiveStreamInfoResolver and calls startPlayer;
 * VOD content starts at once from the current playlist item. completionCallbacks receives player
 * events, forwards them to the replaceable VitrinaTVPlayerListener, and drives retries, stream
 * fallback, playlist advance and error dialogs, whose buttons return through the dialog listener
 * methods.
 */
package ru.welsavia.channelone.tv1player.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.VitrinaTVPlayerApplication;
import ru.welsavia.channelone.tv1player.api.LiveStreamInfoProvider;
import ru.welsavia.channelone.tv1player.api.PlayerConfigApi;
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient;
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient;
import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.api.model.Config;
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Tracking;
import ru.welsavia.channelone.tv1player.dialog.SelectDialogFragment;
import ru.welsavia.channelone.tv1player.dialog.SimpleDialogFragment;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.exceptions.AdConfigFetchException;
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException;
import ru.welsavia.channelone.tv1player.player.model.GeoInfo;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.mapper.GeoInfoMapper;
import ru.welsavia.channelone.tv1player.publicAPI.AnalyticsTrackerCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.VitrinaStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.VitrinaStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo;
import ru.welsavia.channelone.tv1player.util.DeviceChecker;
import ru.welsavia.channelone.tv1player.util.DrmUtils;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.QualitySettingHelper;
import ru.welsavia.channelone.tv1player.videoPanel.PanelShowCallback;
import ru.welsavia.channelone.tv1player.videoPanel.VideoPanelAdapter;
import ru.welsavia.channelone.tv1player.widget.AdVideoControlsView;
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView;
import ru.welsavia.channelone.tv1player.widget.VodVideoControlsView;

/**
 * Implements both dialog listener interfaces because every dialog it shows sets this fragment as
 * its target. The two onPositive overloads are told apart by their parameter types.
 */
public class VitrinaTVPlayerFragment extends BaseFragment implements SimpleDialogFragment.DialogActionsListener, SelectDialogFragment.DialogActionsListener {
    private static final String TAG = VitrinaTVPlayerFragment.class.getSimpleName();

    /**
     * Bundle keys written by onSaveInstanceState and read back in restoreState. All five are
     * written only while a player exists.
     */
    private static final String STATE_PRE_ROLL_COMPLETED = "pre_roll_completed";
    private static final String STATE_PLAYBACK_POSITION = "video_playback_position";
    private static final String STATE_MAIN_VIDEO_PLAYBACK_COMPLETED = "main_video_playback_completed";
    private static final String STATE_PLAYLIST_POSITION = "video_playlist_position";
    private static final String STATE_CLOSE_ACTIVITY_ON_RELEASE = "is_need_close_activity_on_release";

    private static final String TAG_MESSAGE_DIALOG = "message_dialog";

    /**
     * Target request codes for the dialogs. No dialog callback here reads them, so network and
     * live-stream errors share 110 and every retry button goes through the same onPositive.
     */
    private static final int REMOTE_CONFIG_ERROR_REQUEST_CODE = 112;
    private static final int LIVE_STREAM_INFO_ERROR_REQUEST_CODE = 110;
    private static final int QUALITY_REQUEST_CODE = 111;

    /**
     * Errors tolerated per stream type before markStreamsAsNotWorked moves on to the next one.
     */
    private static final int ONE_TYPE_STREAM_MAX_ERRORS_COUNT = 5;
    /**
     * Length passed to setDuration of every padding and margin animator, which ValueAnimator takes
     * in milliseconds.
     */
    public static final int DURATION = 300;

    /**
     * Lower bound for the ad schedule refresh period read from the arguments; smaller values are
     * raised to 10000.
     */
    private static final int MIN_AD_SCHEDULE_REFRESH_PERIOD = 10 * 1000;

    //Common view elements
    private ProgressBar mProgressBar;
    /**
     * Surface the player renders into; its built-in controller is turned off in initPlayerUi.
     */
    private PlayerView simpleExoPlayerView;

    /**
     * Control panels found in the layouts inflated by onCreateView. Live content drives the live
     * panel, other content the VOD panel, and the ad panel is shared by both.
     */
    private LiveStreamControlsView mLiveStreamVideoPanel;
    private VodVideoControlsView mVodVideoPanel;
    private AdVideoControlsView mAdVideoPanel;

    /**
     * Preview list inside the live panel; assigned only in the live branch of setupPreviewList.
     */
    private RecyclerView videoPreviewList;

    /**
     * Hidden until debug info is enabled and an ad id or timeline arrives.
     */
    private TextView mDebugInfo;

    //Tracker
    private List<AnalyticsTrackerCallbacks> mChannelOneTrackerCallbacks;
    /**
     * Created in initDefaultVitrinaTracker once a Tracking config is available, and handed to each
     * new VitrinaTVPlayer. It stays null if the activity is gone at that moment.
     */
    private VitrinaStatiscticCallbacks mVitrinaTrackerCallbacks;

    //Vitrina Player
    private VitrinaTVPlayer mVitrinaTVPlayer;

    //Player config
    private PlayerConfiguration mPlayerConfiguration;
    /**
     * Null until live stream info arrives in playlistListener, and only live content gets one.
     * While it is null, onMainVideoPlaybackError removes the player at once instead of retrying.
     */
    private LiveStreamInfoResolver liveStreamInfoResolver;
    /**
     * Rebuilt by initDrmInfo before each start; null when no DRM info is needed.
     */
    private DrmInfo drmInfo;
    private GeoInfo mGeoInfo;
    /**
     * Errors counted for the current stream type; set back to 0 when the type changes.
     */
    private int retryCount;
    /**
     * Set in this order by markStreamsAsNotWorked. Together they choose the VOD source in
     * getVodVideoSource, and a retry from the error dialog clears both.
     */
    private boolean widevineError;
    private boolean mpegDashError;

    /**
     * Set by a retry from the error dialog so the next restartPlayer fetches fresh live stream
     * info instead of reusing the resolver. It is cleared just before that fetch.
     */
    private boolean isNeedToGetNewLiveStreamInfo;

    //State Observers
    private VitrinaTVPlayerListener mVitrinaTVPlayerListener = new VitrinaTVPlayerListener() {
        // Every method of this default listener is empty, so callbacks can notify it without null
        // checks until setVitrinaTVPlayerListener swaps in another one.
        @Override
        public void onAdvertVitrinaTVPlayer(boolean value) {
        }

        @Override
        public void onPausedAdvertVitrinaTVPlayer() {
        }

        @Override
        public void onErrorVitrinaTVPlayer(String message, VideoPlayer.ErrorCode errorCode, boolean isFatal) {
        }

        @Override
        public void onInitVitrinaTVPlayer(VitrinaTVPlayer vitrinaTVPlayer) {
        }

        @Override
        public void onMetadataUpdate(Metadata manifest, String timeline) {
        }

        @Override
        public void onNextClick() {
        }

        @Override
        public void onPreviousClick() {
        }

        @Override
        public void onQualityClick() {
        }

        @Override
        public void onPlayClick() {
        }

        @Override
        public void onPauseClick() {
        }

        @Override
        public void onStopClick() {
        }

        @Override
        public void onMute(boolean isMute) {
        }

        @Override
        public void onSkipNext() {
        }

        @Override
        public void onSkipPrevious() {
        }

        @Override
        public void onSeek(int progress) {

        }

        @Override
        public void onPlaylistNext() {
        }
    };

    //Other
    private boolean mPreRollError;
    /**
     * Also set on a pre-roll error. While it is true, startPlayer passes no pre-roll URLs, so a
     * restart or restore does not replay the ad.
     */
    private boolean mPreRollCompleted;
    /**
     * Set when the main video ends; releasePlayer then finishes the activity.
     */
    private boolean mMainVideoPlaybackCompleted;
    /**
     * Defaults to true. It decides whether releasePlayer in onDestroyView may finish the activity,
     * and it is saved across recreation.
     */
    private boolean closeActivityOnRelease = true;
    /**
     * Set once the main video starts. Together with mPreRollCompleted it tells releasePlayer
     * whether playback got past its beginning.
     */
    private boolean mMainVideoWasStarted;
    /**
     * True after onStop or a state restore. startPlayer and restartPlayer pass !mRestoring as the
     * DRM flag, and startPlayer clears it.
     */
    private boolean mRestoring;

    private VideoPanelAdapter.Callback panelCallback;
    private PanelShowCallback panelShowCallback;
    /**
     * -1 means not set, and configVideoPanel then falls back to sizes derived from the navigation
     * bar.
     */
    private int bottomPaddingSetting = -1;
    private int bottomMarginSetting = -1;
    private int rightPaddingSetting = -1;

    //Completion callbacks
    CompletionCallbacks completionCallbacks = new CompletionCallbacks() {
        // Event sink for the running VitrinaTVPlayer. It is passed to every start call, so its
        // methods act on whichever player instance is current.
        @Override
        public void onStartMainVideo() {
            mMainVideoWasStarted = true;
        }

        @Override
        public void onClickThrough(String clickThroughUrl) {
            openBrowser(clickThroughUrl);
        }

        @Override
        public void onMainVideoPlaybackCompleted() {
            mMainVideoPlaybackCompleted = true;
        }

        // Reports a fatal error to the listener first, then either removes the player or retries.
        // The player is removed when no resolver exists, which covers every VOD case because
        // resolvers are built only for live streams. It is also removed when a live resolver has
        // no URLs left in its queue.
        @Override
        public void onMainVideoPlaybackError() {

            mVitrinaTVPlayerListener.onErrorVitrinaTVPlayer("Main Video Playback ErrorType", VideoPlayer.ErrorCode.MAIN_VIDEO, true);

            boolean needRemovePlayer = liveStreamInfoResolver != null && isLiveContent() && liveStreamInfoResolver.isUrlsQueueEmpty();

            if (liveStreamInfoResolver == null || needRemovePlayer) {
                removePlayerAndShowError();
            } else {
                // Each stream type gets ONE_TYPE_STREAM_MAX_ERRORS_COUNT retries before falling
                // back. Errors 1 to 5 raise retryCount to 5. The sixth resets it to 0 and moves on
                // to the next stream type. The player is restarted in both branches, unless the
                // last stream type has failed and the player was removed for the error dialog.
                if (retryCount >= ONE_TYPE_STREAM_MAX_ERRORS_COUNT) {
                    retryCount = 0;
                    markStreamsAsNotWorked();
                } else {
                    retryCount++;
                }
                if (mVitrinaTVPlayer != null) {
                    restartPlayer();
                }
            }
        }

        // Forwards metadata to the listener, then shows the timeline in the debug view if debug
        // info is enabled.
        @Override
        public void onMetadataUpdate(Metadata metadata, String timeline) {
            mVitrinaTVPlayerListener.onMetadataUpdate(metadata, timeline);
            tryToShowTimeLineInfo(timeline);
        }

        // The list must be an ArrayList, since showQualitySelectDialog casts it for the dialog
        // builder.
        @Override
        public void showQualityControl(List<Quality> availableQualities) {
            showQualitySelectDialog(availableQualities);
        }

        @Override
        public void onPreRollStarted(String adId) {
            mVitrinaTVPlayerListener.onAdvertVitrinaTVPlayer(true);
            tryToShowAdId(adId);
        }

        @Override
        public void onPreRollPaused() {
            mVitrinaTVPlayerListener.onPausedAdvertVitrinaTVPlayer();
        }

        // Marks the pre-roll as completed as well as failed, so a later start skips it. The error
        // is reported as non-fatal.
        @Override
        public void onPreRollError() {
            mPreRollError = true;
            mPreRollCompleted = true;
            mVitrinaTVPlayerListener.onErrorVitrinaTVPlayer("PreRollError", VideoPlayer.ErrorCode.ADVERT, false);
        }

        @Override
        public void onPreRollCompleted() {
            mVitrinaTVPlayerListener.onAdvertVitrinaTVPlayer(false);
            mPreRollCompleted = true;
        }

        @Override
        public void onMidRollStarted(String adId) {
            mVitrinaTVPlayerListener.onAdvertVitrinaTVPlayer(true);
            tryToShowAdId(adId);
        }

        @Override
        public void onMidRollPaused() {
            mVitrinaTVPlayerListener.onPausedAdvertVitrinaTVPlayer();
        }

        @Override
        public void onMidRollError() {
            mVitrinaTVPlayerListener.onErrorVitrinaTVPlayer("MidRollError", VideoPlayer.ErrorCode.ADVERT, false);
        }

        @Override
        public void onMidRollCompleted() {
            mVitrinaTVPlayerListener.onAdvertVitrinaTVPlayer(false);
        }

        @Override
        public void onPauseRollStarted(String adId) {
            mVitrinaTVPlayerListener.onAdvertVitrinaTVPlayer(true);
            tryToShowAdId(adId);
        }

        @Override
        public void onPauseRollPaused() {
            mVitrinaTVPlayerListener.onPausedAdvertVitrinaTVPlayer();
        }

        @Override
        public void onPauseRollError() {
            mVitrinaTVPlayerListener.onErrorVitrinaTVPlayer("PauseRollError", VideoPlayer.ErrorCode.ADVERT, false);
        }

        @Override
        public void onPauseRollCompleted() {
            mVitrinaTVPlayerListener.onAdvertVitrinaTVPlayer(false);
        }

        @Override
        public void onPostRollStarted(String adId) {
            mVitrinaTVPlayerListener.onAdvertVitrinaTVPlayer(true);
            tryToShowAdId(adId);
        }

        @Override
        public void onPostRollPaused() {
            mVitrinaTVPlayerListener.onPausedAdvertVitrinaTVPlayer();
        }

        // A failed post-roll still advances the playlist, exactly as a completed one does.
        @Override
        public void onPostRollError() {
            mVitrinaTVPlayerListener.onErrorVitrinaTVPlayer("PostRollError", VideoPlayer.ErrorCode.ADVERT, false);
            startNewVideoOrFinish();
        }

        @Override
        public void onPostRollCompleted() {
            mVitrinaTVPlayerListener.onAdvertVitrinaTVPlayer(false);
            startNewVideoOrFinish();
        }

        // The click, mute and seek events below are only relayed to the listener; nothing else
        // happens here.
        @Override
        public void onPlayClick() {
            mVitrinaTVPlayerListener.onPlayClick();
        }

        @Override
        public void onPauseClick() {
            mVitrinaTVPlayerListener.onPauseClick();
        }

        @Override
        public void onStopClick() {
            mVitrinaTVPlayerListener.onStopClick();
        }

        @Override
        public void onNextClick() {
            mVitrinaTVPlayerListener.onNextClick();
        }

        @Override
        public void onPreviousClick() {
            mVitrinaTVPlayerListener.onPreviousClick();
        }

        @Override
        public void onQualityClick() {
            mVitrinaTVPlayerListener.onQualityClick();
        }

        @Override
        public void onMute(boolean isMute) {
            mVitrinaTVPlayerListener.onMute(isMute);
        }

        @Override
        public void onSeek(int progress) {
            mVitrinaTVPlayerListener.onSeek(progress);
        }
    };

    /**
     * Receives the asynchronous result of LiveStreamInfoProvider.requestLiveStreamInfo. Results
     * that arrive after the fragment is detached are dropped by the isAdded checks. On success,
     * fresh geo info and a new resolver replace the old ones, built from the configured source
     * order and per-URL try limit, and the player starts. A null result is treated like a stream
     * info error.
     */
    private LiveStreamInfoProvider.LiveStreamPlaylistListener playlistListener = new LiveStreamInfoProvider.LiveStreamPlaylistListener() {
        @Override
        public void onComplete(LiveStreamInfo streamInfo, boolean fetchedLivestreamAdConfig) {
            if (isAdded()) {
                if (streamInfo != null) {
                    mGeoInfo = GeoInfoMapper.mapToGeInfo(streamInfo);
                    liveStreamInfoResolver = new LiveStreamInfoResolver(streamInfo,
                            mPlayerConfiguration.getSrcOrder(),
                            mPlayerConfiguration.getOneUrlMaxTries());

                    // A missing ad config is only reported to the tracker; playback still starts.
                    if (!fetchedLivestreamAdConfig) {
                        trackAdConfigFetchError();
                    }

                    // !mRestoring is the DRM flag: false when resuming after onStop or a restore,
                    // true on a fresh start.
                    startPlayer(!mRestoring);
                } else {
                    showLiveStreamInfoErrorDialog();
                }
            }
        }

        // A network failure offers the network dialog and a stream info failure the live stream
        // dialog. Both dialogs retry through onPositive.
        @Override
        public void onError(LiveStreamInfoProvider.ErrorType error) {
            if (isAdded()) {
                switch (error) {
                    case NETWORK:
                        showNetworkErrorDialog();
                        break;
                    case STREAM_INFO:
                        showLiveStreamInfoErrorDialog();
                        break;
                }
            }
        }
    };

    //Active request to cancel
    private List<Call> activeCalls;

    /**
     * Arguments must be set here, before attachment, because onCreate reads them all through
     * setupConfiguration.
     */
    static VitrinaTVPlayerFragment createNewInstance(Bundle args) {
        VitrinaTVPlayerFragment playerFragment = new VitrinaTVPlayerFragment();
        playerFragment.setArguments(args);
        return playerFragment;
    }

    /**
     * A single value feeds both the player view's bottom padding and the panels' bottom margin.
     * The fields are read when the layout listener in configVideoPanel fires, so values set later
     * apply from the next orientation change. Pass -1 to keep a default.
     */
    public void configurePaddings(int bottomPaddingSettings, int rightPaddingSettings) {
        bottomPaddingSetting = bottomPaddingSettings;
        bottomMarginSetting = bottomPaddingSettings;
        rightPaddingSetting = rightPaddingSettings;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Order matters here. activeCalls must exist before any request, and the configuration must be
     * built before restoreState writes positions into it and before onCreateView reads layout ids
     * from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Loggi.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        activeCalls = new ArrayList<>();

        setupCookieHandler();

        mPlayerConfiguration = setupConfiguration();

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Installs the shared cookie manager as the process-wide default, so HTTP code that consults
     * CookieHandler.getDefault() shares its cookies. The identity check skips the call when it is
     * already installed.
     */
    private void setupCookieHandler() {
        if (CookieHandler.getDefault() != DefaultValues.DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DefaultValues.DEFAULT_COOKIE_MANAGER);
        }
    }

    /**
     * Stacks three layouts in one root: the base player layout, then the ad controls, then the
     * live or VOD controls chosen by content type. The root is cast to ViewGroup because attaching
     * to it needs one.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Loggi.d(TAG, "onCreateView");

        View v = inflater.inflate(R.layout.fragment_tv1_player, container, false);

        //Insert layouts for Ad, Pause and timeline Ad playback
        inflater.inflate(mPlayerConfiguration.getResAdControls(), (ViewGroup) v, true);

        //Insert Player Controls
        inflater.inflate(isLiveContent() ?
                mPlayerConfiguration.getResLiveStreamControls() :
                mPlayerConfiguration.getResVodVideoControls(), (ViewGroup) v, true);

        return v;
    }

    /**
     * Views are looked up before the configuration state is checked because both branches need the
     * progress bar and panels. IN_PROGRESS means a remote config must be fetched first. COMPLETE
     * means the local arguments were enough, so the preview list, tracker and player are set up at
     * once.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Loggi.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        initProgressBar(view);
        initPlayerUi(view);
        initDebugInfoView(view);
        // Uses the orientation at creation time; onConfigurationChanged repeats this for later
        // rotations.
        configVideoPanel(view, getResources().getConfiguration().orientation);

        switch (mPlayerConfiguration.getConfigurationState()) {
            case IN_PROGRESS:
                initializePlayerFromRemoteConfig();
                break;
            case COMPLETE:
                setupPreviewList();

                mProgressBar.setVisibility(View.GONE);

                initDefaultVitrinaTracker(mPlayerConfiguration.getTracking());
                initializePlayer();
                break;
        }
    }

    private void initDebugInfoView(View v) {
        mDebugInfo = v.findViewById(R.id.debug_info);
        mDebugInfo.setVisibility(View.GONE);
    }

    /**
     * Retry button of every message dialog. While the remote config is still missing, the fetch is
     * repeated. Once configured, the stream fallbacks are cleared so VOD goes back to the Widevine
     * DASH source, fresh live stream info is requested, and the player is rebuilt.
     */
    @Override
    public void onPositive(SimpleDialogFragment fragment) {
        switch (mPlayerConfiguration.getConfigurationState()) {
            case IN_PROGRESS:
                initializePlayerFromRemoteConfig();
                break;
            case COMPLETE:
                //Return Dash player
                widevineError = false;
                mpegDashError = false;

                isNeedToGetNewLiveStreamInfo = true;
                restartPlayer();
                break;
        }
    }

    /**
     * The exit button and dismissing a message dialog both finish the hosting activity.
     */
    @Override
    public void onNegative(SimpleDialogFragment fragment) {
        finishActivityIfExist();
    }

    @Override
    public void onNeutral(SimpleDialogFragment fragment) {
    }

    @Override
    public void onCancel(SimpleDialogFragment fragment) {
        finishActivityIfExist();
    }

    /**
     * Stores the choice as the default preset, which the dialog preselects next time, and applies
     * it to the current player.
     */
    @Override
    public void onPositive(Quality quality, SelectDialogFragment fragment) {
        QualitySettingHelper.saveDefaultQualityPreset(quality);
        mVitrinaTVPlayer.setQuality(quality);
    }

    @Override
    public void onNegative(SelectDialogFragment fragment) {
    }

    @Override
    public void onCancel(SelectDialogFragment fragment) {
    }

    /**
     * Only an existing player is resumed; a player still waiting for config or stream info is not
     * started here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Loggi.d(TAG, "onResume");
        if (mVitrinaTVPlayer != null) {
            mVitrinaTVPlayer.resumeFromBackground();
        }
    }

    /**
     * Hides the player surface as well as pausing, so nothing stays on screen while the fragment
     * is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        Loggi.d(TAG, "onPause");
        if (mVitrinaTVPlayer != null) {
            mVitrinaTVPlayer.hidePlayer();
            mVitrinaTVPlayer.pause();
        }
    }

    /**
     * Stores the current window and position in the configuration so the next start resumes there.
     * It also sets mRestoring, so that start passes false as the DRM flag.
     */
    @Override
    public void onStop() {
        super.onStop();
        Loggi.d(TAG, "onStop");
        if (mVitrinaTVPlayer != null) {
            mPlayerConfiguration.setPlaybackPosition(new PlaybackPosition(mVitrinaTVPlayer.getCurrentWindowIndex(), mVitrinaTVPlayer.getCurrentPlaybackPosition()));
            mRestoring = true;
        }
    }

    /**
     * Pending config requests are cancelled before the player is released. releasePlayer may then
     * finish the activity, depending on closeActivityOnRelease and how far playback got.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Loggi.d(TAG, "onDestroyView");
        for (Call call : activeCalls) {
            call.cancel();
        }
        releasePlayer(closeActivityOnRelease);
    }

    @Override
    public void onStart() {
        super.onStart();
        Loggi.d(TAG, "onStart");
    }

    /**
     * Called to retrieve per-instance state from an fragment before being killed
     * so that the state can be restored in {@link #onCreate(Bundle)} or
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while no player exists, so restoreState then falls back to its
        // defaults.
        if (mVitrinaTVPlayer != null) {
            Loggi.d(TAG, "onSaveInstanceState" +
                    "mPreRollCompleted=" + mPreRollCompleted +
                    " playListPosition=" + mPlayerConfiguration.getPlayListPosition() +
                    " mVitrinaTVPlayer.getCurrentPlaybackPosition()=" + mVitrinaTVPlayer.getCurrentPlaybackPosition()
            );
            outState.putBoolean(STATE_PRE_ROLL_COMPLETED, mPreRollCompleted);
            outState.putBoolean(STATE_MAIN_VIDEO_PLAYBACK_COMPLETED, mMainVideoPlaybackCompleted);
            outState.putSerializable(STATE_PLAYBACK_POSITION, new PlaybackPosition(mVitrinaTVPlayer.getCurrentWindowIndex(), mVitrinaTVPlayer.getCurrentPlaybackPosition()));
            outState.putInt(STATE_PLAYLIST_POSITION, mPlayerConfiguration.getPlayListPosition());
            outState.putBoolean(STATE_CLOSE_ACTIVITY_ON_RELEASE, closeActivityOnRelease);
        }
    }

    /**
     * Needs the view: before onCreateView or after onDestroyView there is nothing to adjust.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getView() != null) {
            configVideoPanel(getView(), newConfig.orientation);
        }
    }

    /**
     * For live content, binds the preview list inside the live panel, gives the panel its show
     * callback, fills the list from the panel playlist and hides the panel. For other content,
     * only the VOD panel is hidden.
     */
    private void setupPreviewList() {
        if (getContentType().equals(ContentType.LIVE)) {
            videoPreviewList = mLiveStreamVideoPanel.findViewById(R.id.videoPreviewList);
            mLiveStreamVideoPanel.setCallback(panelShowCallback);

            setVodPlaylist();
            mLiveStreamVideoPanel.gone();
        } else {
            mVodVideoPanel.gone();
        }
    }

    /**
     * Needs videoPreviewList, which is assigned only for live content in setupPreviewList. A fresh
     * adapter is built on each call and takes the panelCallback current at that moment, so
     * setPanelCallback must come first.
     */
    public void setVodPlaylist() {
        final VideoPanelAdapter adapter = new VideoPanelAdapter(getActivity());
        videoPreviewList.setAdapter(adapter);
        adapter.swapData(mPlayerConfiguration.getPanelPlayList());
        adapter.setCallback(panelCallback);
    }

    public void setCloseActivityOnRelease(boolean closeActivityOnRelease) {
        this.closeActivityOnRelease = closeActivityOnRelease;
    }

    /**
     * The listener hears about the fatal error before the isAdded check, so it is told even when
     * the dialog cannot be shown. Retry returns through onPositive, which reruns the config fetch
     * or restarts the player depending on the configuration state.
     */
    private void showNetworkErrorDialog() {
        if (getActivity() == null) {
            return;
        }
        mVitrinaTVPlayerListener.onErrorVitrinaTVPlayer("Network ErrorType", VideoPlayer.ErrorCode.NETWORK, true);

        if (isAdded()) {
            SimpleDialogFragment df = new SimpleDialogFragment.Builder()
                    .title(getResources().getString(R.string.video_network_error_title))
                    .content(getResources().getString(R.string.video_network_error_text))
                    .negativeText(getResources().getString(R.string.video_exit_button))
                    .positiveText(getResources().getString(R.string.video_retry_button))
                    .canceledOnTouchOutside(false)
                    .build();
            df.setTargetFragment(this, LIVE_STREAM_INFO_ERROR_REQUEST_CODE);
            showDialogSafely(df, TAG_MESSAGE_DIALOG);
        }
    }

    /**
     * Shown when live stream info is missing or no usable URL is left, and also whenever
     * removePlayerAndShowError runs, including VOD main-video errors. Retry goes to onPositive.
     */
    public void showLiveStreamInfoErrorDialog() {
        mVitrinaTVPlayerListener.onErrorVitrinaTVPlayer("Live Stream Info ErrorType", VideoPlayer.ErrorCode.LIVE_STREAM, true);

        if (isAdded()) {
            SimpleDialogFragment df = new SimpleDialogFragment.Builder()
                    .title(getResources().getString(R.string.video_live_stream_error_title))
                    .content(getResources().getString(R.string.video_live_stream_error_text))
                    .negativeText(getResources().getString(R.string.video_exit_button))
                    .positiveText(getResources().getString(R.string.video_retry_button))
                    .canceledOnTouchOutside(false)
                    .build();
            df.setTargetFragment(this, LIVE_STREAM_INFO_ERROR_REQUEST_CODE);
            showDialogSafely(df, TAG_MESSAGE_DIALOG);
        }
    }

    /**
     * Shown for unsuccessful or empty remote config responses and for configs that are not actual;
     * transport failures use the network dialog instead.
     */
    private void showRemoteConfigErrorDialog() {
        if (getActivity() == null) {
            return;
        }
        mVitrinaTVPlayerListener.onErrorVitrinaTVPlayer("Remote config error", VideoPlayer.ErrorCode.REMOTE_CONFIG, true);

        SimpleDialogFragment df = new SimpleDialogFragment.Builder()
                .title(getResources().getString(R.string.remote_config_error_title))
                .content(getResources().getString(R.string.remote_config_error_text))
                .negativeText(getResources().getString(R.string.video_exit_button))
                .positiveText(getResources().getString(R.string.video_retry_button))
                .canceledOnTouchOutside(false)
                .build();
        df.setTargetFragment(this, REMOTE_CONFIG_ERROR_REQUEST_CODE);
        showDialogSafely(df, TAG_MESSAGE_DIALOG);
    }

    /**
     * Preselects the saved quality. Touching outside dismisses it without changing anything.
     */
    private void showQualitySelectDialog(List<Quality> availableQualities) {
        if (getActivity() == null) {
            return;
        }
        SelectDialogFragment df = new SelectDialogFragment.Builder()
                .title(getResources().getString(R.string.quality_title))
                .content((ArrayList<Quality>) availableQualities)
                .defaultValue(QualitySettingHelper.getSavedQuality())
                .negativeText(getResources().getString(R.string.quality_cancel))
                .positiveText(getResources().getString(R.string.quality_ok))
                .canceledOnTouchOutside(true)
                .build();
        df.setTargetFragment(this, QUALITY_REQUEST_CODE);
        showDialogSafely(df, TAG_MESSAGE_DIALOG);
    }

    /**
     * Copies the list, so later changes by the caller are not seen. It must run before the player
     * is created, since each VitrinaTVPlayer receives this list at construction; otherwise it
     * receives null.
     */
    public void initTrackerCallbacks(@NonNull List<AnalyticsTrackerCallbacks> trackerCallbacks) {
        mChannelOneTrackerCallbacks = new ArrayList<>(trackerCallbacks);
    }

    /**
     * Maps the Tracking config into TrackingInfo for the statistics tracker. Without an activity,
     * only an error is logged and the field keeps its previous value.
     */
    private void initDefaultVitrinaTracker(Tracking trackingConfig) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            TrackingInfo trackingInfo = TrackingConfigMapper.INSTANCE.mapConfigToInfo(trackingConfig);
            mVitrinaTrackerCallbacks = new VitrinaStatisticTracker(activity, trackingInfo);
        } else {
            Loggi.e("Something went wrong: context is null");
        }
    }

    /**
     * Visible from the start; hidden once the configuration is complete, either in onViewCreated
     * or after the remote fetch.
     */
    private void initProgressBar(View v) {
        mProgressBar = v.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The built-in ExoPlayer controller is disabled because the inflated panels provide the
     * controls; the ad panel starts hidden.
     */
    private void initPlayerUi(View v) {
        mLiveStreamVideoPanel = v.findViewById(R.id.live_stream_controls);
        mVodVideoPanel = v.findViewById(R.id.vod_video_controls);
        mAdVideoPanel = v.findViewById(R.id.ad_video_controls);
        mAdVideoPanel.gone();

        simpleExoPlayerView = v.findViewById(R.id.player_view);
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();
    }

    //Player initialization methods
    private PlayerConfiguration initLocalPlayerConfig(PlayerConfiguration playerConfiguration) {
        // Reads every local setting from the fragment arguments, falling back to DefaultValues or
        // fixed defaults where a key is missing, then marks the configuration complete. Without
        // arguments nothing is set and the configuration is returned as created.
        if (getArguments() != null) {
            playerConfiguration.setConnectTimeout(getArguments().getInt("arg_connect_timeout", DefaultValues.DEFAULT_CONNECT_TIMEOUT));
            playerConfiguration.setReadTimeout(getArguments().getInt("arg_read_timeout", DefaultValues.DEFAULT_READ_TIMEOUT));
            playerConfiguration.setAdSendCookies(getArguments().getBoolean("arg_ad_send_cookies", false));
            playerConfiguration.setAdfoxGetIdUrl(getArguments().getString("arg_adfox_getid_url", ""));
            playerConfiguration.setContentType((ContentType) getArguments().getSerializable("arg_content_type"));
            playerConfiguration.setVideoTitle(getArguments().getString("arg_video_title"));
            playerConfiguration.setAutoPlaybackAfterResume(getArguments().getBoolean("arg_auto_playback_after_resume", false));
            playerConfiguration.setPauseRollDelay(getArguments().getInt("arg_pauseroll_delay", 0));
            playerConfiguration.setUserAgent(getArguments().getString("arg_user_agent", ""));
            playerConfiguration.setApiUrl(getArguments().getString("arg_api_url"));
            playerConfiguration.setApiAdUrl(getArguments().getString("arg_api_ad_url"));
            playerConfiguration.setApiSecureUrl(getArguments().getString("arg_api_secure_url", ""));
            playerConfiguration.setHlsSessionUrl(getArguments().getString("arg_api_hls_url"));
            playerConfiguration.setApiFormat((ApiFormat) getArguments().getSerializable("arg_api_format"));
            playerConfiguration.setUsingAdInjections(getArguments().getBoolean("arg_using_ad_injections", false));
            // The schedule URL and refresh period are read only when ad injections are on. Periods
            // below the minimum are raised: 5000 becomes 10000, while 30000 is kept.
            if (playerConfiguration.isUsingAdInjections()) {
                playerConfiguration.setAdInjectionScheduleUrl(getArguments().getString("arg_api_ad_schedule_url"));
                int period = getArguments().getInt("arg_ad_schedule_refresh_period", DefaultValues.DEFAULT_AD_SCHEDULE_REFRESH_PERIOD);
                int refreshPeriod = period < MIN_AD_SCHEDULE_REFRESH_PERIOD ? MIN_AD_SCHEDULE_REFRESH_PERIOD : period;
                playerConfiguration.setScheduleRefreshPeriod(refreshPeriod);
            }
            // A missing panel playlist becomes an empty list; a wrongly typed value is logged and
            // the setting is left unset.
            try {
                ArrayList<PlayListItem> playList = (ArrayList<PlayListItem>) getArguments().getSerializable("arg_panel_video_play_list");
                playerConfiguration.setPanelPlayList(playList == null ? new ArrayList<>() : playList);
            } catch (Exception e) {
                Loggi.d(TAG, e.toString());
            }

            // Default source order used when arg_src_order is missing or cannot be cast: MPDP,
            // then MPD, then HLS.
            List<VideoType> srcOrderDefault = new ArrayList<>();
            srcOrderDefault.add(VideoType.MPDP);
            srcOrderDefault.add(VideoType.MPD);
            srcOrderDefault.add(VideoType.HLS);

            List<VideoType> types = null;
            try {
                types = getArguments().getSerializable("arg_src_order") != null
                        ? (ArrayList<VideoType>) getArguments().getSerializable("arg_src_order")
                        : srcOrderDefault;
            } catch (Exception e) {
                Loggi.d(TAG, e.toString());
            }
            playerConfiguration.setSrcOrder(types != null ? types : srcOrderDefault);

            playerConfiguration.setOneUrlMaxTries(getArguments().getInt("arg_url_max_tries", DefaultValues.DEFAULT_URL_MAX_TRIES));

            playerConfiguration.setPlayListPosition(getArguments().getInt("arg_vod_video_play_list_position", 0));

            // The starting playback position comes from the playlist item at the configured
            // position. If that index is out of range, the exception is logged, the playlist stays
            // set and the position is left unchanged.
            try {
                List<PlayListItem> vodPlayList = (ArrayList<PlayListItem>) getArguments().getSerializable("arg_vod_video_play_list");
                playerConfiguration.setVodPlayList(vodPlayList);

                if (vodPlayList != null) {
                    playerConfiguration.setPlaybackPosition(vodPlayList.get(playerConfiguration.getPlayListPosition()).getPlaybackPosition());
                }
            } catch (Exception e) {
                Loggi.d(TAG, e.toString());
            }
            // Marking the configuration complete here sends onViewCreated down its COMPLETE branch
            // for local configurations.
            playerConfiguration.setConfigurationComplete();
            Loggi.d(TAG, playerConfiguration.getContentType().name());
        }
        return playerConfiguration;
    }

    /**
     * Layout ids for the three control panels, defaulting to the bundled layouts. They are read
     * even when a remote config is used, because onCreateView needs them before any fetch.
     */
    private PlayerConfiguration initPlayerControls(PlayerConfiguration playerConfiguration) {
        if (getArguments() != null) {
            playerConfiguration.setResLiveStreamControls(getArguments().getInt("arg_res_live_stream_controls", R.layout.layout_live_stream_controls));
            playerConfiguration.setResVodVideoControls(getArguments().getInt("arg_res_vod_controls", R.layout.layout_vod_video_controls));
            playerConfiguration.setResAdControls(getArguments().getInt("arg_res_ad_controls", R.layout.layout_ad_controls));
        }
        return playerConfiguration;
    }

    /**
     * A non-empty remote config URL skips all local settings; initializePlayerFromRemoteConfig
     * then fills and completes the configuration.
     */
    private PlayerConfiguration setupConfiguration() {
        PlayerConfiguration playerConfiguration = initPlayerControls(PlayerConfiguration.createConfiguration());
        if (!isRemoteConfigProvided()) {
            playerConfiguration = initLocalPlayerConfig(playerConfiguration);
        }

        return playerConfiguration;
    }

    /**
     * Runs in onCreate after setupConfiguration, so it overrides the playlist and playback
     * positions taken from the arguments. Missing keys give false flags, playlist position 0,
     * closeActivityOnRelease true and a null playback position.
     */
    private void restoreState(Bundle state) {
        mRestoring = true;

        mPreRollCompleted = state.getBoolean(STATE_PRE_ROLL_COMPLETED);

        mPlayerConfiguration.setPlaybackPosition((PlaybackPosition) state.getSerializable(STATE_PLAYBACK_POSITION));

        mPlayerConfiguration.setPlayListPosition(state.getInt(STATE_PLAYLIST_POSITION, 0));

        mMainVideoPlaybackCompleted = state.getBoolean(STATE_MAIN_VIDEO_PLAYBACK_COMPLETED);

        closeActivityOnRelease = state.getBoolean(STATE_CLOSE_ACTIVITY_ON_RELEASE, true);

        Loggi.d(TAG, "onCreate :: playBackPosition=" + mPlayerConfiguration.getPlaybackPosition() + " playListPosition="
                + mPlayerConfiguration.getPlayListPosition() + " mRestoring=" + mRestoring);
    }

    /**
     * Needs the view to exist, since simpleExoPlayerView is assigned in onViewCreated. The value
     * is an AspectRatioFrameLayout resize mode.
     */
    public void setPlayerViewFillType(int resize_mode) {
        simpleExoPlayerView.setResizeMode(resize_mode);
    }

    /**
     * Null is ignored, so the default no-op listener stays in place.
     */
    public void setVitrinaTVPlayerListener(VitrinaTVPlayerListener mVitrinaTVPlayerListener) {
        if (mVitrinaTVPlayerListener != null) {
            this.mVitrinaTVPlayerListener = mVitrinaTVPlayerListener;
        }
    }

    /**
     * Only a non-empty arg_remote_config_url counts; missing arguments or an empty URL mean local
     * configuration.
     */
    private boolean isRemoteConfigProvided() {
        boolean remoteConfig = false;
        if (getArguments() != null) {
            remoteConfig = !getArguments().getString("arg_remote_config_url", "").isEmpty();
        }
        return remoteConfig;
    }

    /**
     * Fetches the remote config asynchronously. The call is tracked in activeCalls so
     * onDestroyView can cancel it, and it is removed again when it completes. Only a successful
     * response carrying a result with a config that reports itself actual fills and completes the
     * configuration, then sets up the tracker, preview list and player in that order. Any other
     * response shows the remote config error dialog, and a transport failure shows the network
     * dialog.
     */
    private void initializePlayerFromRemoteConfig() {
        PlayerConfigApi api = RetrofitSimpleClient.getClient().create(PlayerConfigApi.class);
        String url = getArguments().getString("arg_remote_config_url");

        Call<JsonRpcResult<Config<RemoteConfig>>> configCall = api.getRemoteConfig(url);

        activeCalls.add(configCall);
        configCall.enqueue(new Callback<JsonRpcResult<Config<RemoteConfig>>>() {
            @Override
            public void onResponse(@NonNull Call<JsonRpcResult<Config<RemoteConfig>>> call, @NonNull Response<JsonRpcResult<Config<RemoteConfig>>> response) {
                activeCalls.remove(call);

                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getResult() != null && response.body().getResult().getConfig() != null) {
                        RemoteConfig remoteConfig = response.body().getResult().getConfig();
                        if (remoteConfig.isActual()) {
                            mPlayerConfiguration.populateWithRemoteConfig(remoteConfig);
                            Loggi.d(remoteConfig.toString());

                            mPlayerConfiguration.setConfigurationComplete();
                            initDefaultVitrinaTracker(mPlayerConfiguration.getTracking());

                            // The preview list needs the panel playlist from the remote config, so
                            // it is set up only now.
                            setupPreviewList();
                            mProgressBar.setVisibility(View.GONE);

                            initializePlayer();
                        } else {
                            showRemoteConfigErrorDialog();
                        }
                    } else {
                        showRemoteConfigErrorDialog();
                    }
                } else {
                    showRemoteConfigErrorDialog();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonRpcResult<Config<RemoteConfig>>> call, @NonNull Throwable t) {
                Loggi.e("GET_REMOTE_CONFIG_ERROR ", t);

                activeCalls.remove(call);

                showNetworkErrorDialog();
            }
        });
    }

    /**
     * Closes any message dialog left over from a retry, builds the player and binds it to the
     * view. Live content waits for stream info, which reaches startPlayer through
     * playlistListener; VOD starts at once. Skip and metadata listeners go onto the new player
     * immediately, even before a live stream has started.
     */
    private void initializePlayer() {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);

        mVitrinaTVPlayer = new VitrinaTVPlayer(mAdVideoPanel,
                isLiveContent() ? mLiveStreamVideoPanel : mVodVideoPanel,
                mPlayerConfiguration.getUrlType(),
                mPlayerConfiguration.getUserAgent(),
                mChannelOneTrackerCallbacks,
                mVitrinaTrackerCallbacks);

        if (simpleExoPlayerView != null) {
            mVitrinaTVPlayer.setDisplay(simpleExoPlayerView);
        }
        if (isLiveContent()) {
            LiveStreamInfoProvider infoProvider = new LiveStreamInfoProvider(RetrofitOkHttpClient.getClient(
                    VitrinaTVPlayerApplication.getInstance(),
                    mPlayerConfiguration.getConnectTimeout(),
                    mPlayerConfiguration.getReadTimeout()),
                    mPlayerConfiguration.getApiUrl(),
                    mPlayerConfiguration.getApiAdUrl(),
                    mPlayerConfiguration.getHlsSessionUrl(),
                    mPlayerConfiguration.getApiFormat());
            infoProvider.requestLiveStreamInfo(playlistListener);
        } else {
            startPlayer(!mRestoring);
        }
        setSkipListeners();
        setMetaListeners();
        configureSkipControls();
    }

    /**
     * Refreshes drmInfo, clears mRestoring, then maps the current source into a PlayerDataSource
     * and starts the player with completionCallbacks. Pre-roll URLs are dropped once
     * mPreRollCompleted is set. Live content takes its source from the resolver, and an empty URL
     * queue ends in the live stream error dialog without starting. VOD uses getVodVideoSource. The
     * mapper gets 2 for live, 1 for VOD_NEWS and 2 for other VOD.
     */
    private void startPlayer(boolean needToGenerateDrmInfo) {
        initDrmInfo();
        mRestoring = false;
        if (isLiveContent()) {
            SourceInfo sourceInfo = null;
            try {
                sourceInfo = liveStreamInfoResolver.getActualStreamData();
            } catch (EmptyUrlsQueueException e) {
                showLiveStreamInfoErrorDialog();
                return;
            }
            List<String> preRollUrls = liveStreamInfoResolver.getPreRollUrls();

            PlayerDataSource dataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(liveStreamInfoResolver, sourceInfo, drmInfo, mPlayerConfiguration,
                    2, needToGenerateDrmInfo, mPreRollCompleted ? null : preRollUrls, mGeoInfo);

            mVitrinaTVPlayer.start(dataSource, completionCallbacks);
        } else {
            List<String> preRollUrls = mPlayerConfiguration.getCurrentItem().getmPreRollUrl();

            Loggi.d(TAG, "playBackPosition=" + mPlayerConfiguration.getPlaybackPosition());

            PlayerDataSource dataSource = PlayerDataSourceMapper.mapDataToVodPlayerDataSource(getVodVideoSource(), drmInfo, mPlayerConfiguration,
                    getContentType().equals(ContentType.VOD_NEWS) ? 1 : 2,
                    needToGenerateDrmInfo, mPreRollCompleted ? null : preRollUrls);

            mVitrinaTVPlayer.start(dataSource, completionCallbacks);
        }
        // The listener is handed the started player, then hideSkipControls resets the VOD buttons
        // by playlist size.
        mVitrinaTVPlayerListener.onInitVitrinaTVPlayer(mVitrinaTVPlayer);

        hideSkipControls();
    }

    //Drm info generation method
    private void initDrmInfo() {
        // DRM info is built unless Widevine DASH has failed, but a live resolver asking for DRM
        // info still gets it. For example, VOD with widevineError true gives null, while live with
        // widevineError true and isNeedDrmInfo true builds it. This is separate from the flag
        // startPlayer passes to the mapper.
        boolean needToGenerateDrmInfo = (isLiveContent()
                && liveStreamInfoResolver != null
                && liveStreamInfoResolver.isNeedDrmInfo())
                || !widevineError;
        if (needToGenerateDrmInfo) {
            generateDrmInfo();
        } else {
            drmInfo = null;
        }
    }

    private void generateDrmInfo() {
        // Uses the Widevine scheme with the configured secure API URL. If DrmUtils reports the
        // scheme as unsupported, the exception is printed and drmInfo is not assigned.
        try {
            drmInfo = new DrmInfo(
                    DrmUtils.getDrmUuid("widevine"),
                    mPlayerConfiguration.getApiSecureUrl(),
                    null,
                    false);
        } catch (UnsupportedDrmException e) {
            e.printStackTrace();
        }
    }

    //Methods to retrieve VOD Source Urls
    private SourceInfo getVodVideoSource() {
        // Picks the VOD URL by the failures so far: Widevine DASH while widevineError is false,
        // plain DASH once only that flag is set, and HLS once both are set. This follows the order
        // in which markStreamsAsNotWorked sets the flags.
        SourceInfo sourceInfo = null;
        if (!widevineError) {
            sourceInfo = SourceInfo.createDifferentVideoSourceData(
                    parseMpegDashVideoUrl(mPlayerConfiguration.getCurrentItem().getmVideoMpegDashDrmUrl()));
        } else if (!mpegDashError) {
            sourceInfo = SourceInfo.createDifferentVideoSourceData(
                    parseMpegDashVideoUrl(mPlayerConfiguration.getCurrentItem().getmVideoMpegDashUrl()));
        } else {
            sourceInfo = SourceInfo.createDifferentVideoSourceData(
                    parseHlsVideoUrl(mPlayerConfiguration.getCurrentItem().getmVideoUrl()));
        }
        return sourceInfo;
    }

    /**
     * Returns the first part, split at '#', that contains .m3u8, or the whole url if none does.
     * For example, "a#b.m3u8#c" gives "b.m3u8", and "a.mp4" comes back unchanged.
     */
    private String parseHlsVideoUrl(@NonNull String url) {
        String[] data = url.split("#");
        for (String item : data) {
            if (item.contains(".m3u8")) {
                url = item;
                break;
            }
        }
        return url;
    }

    /**
     * Same scan for .mpd; a null url gives an empty string rather than null.
     */
    private String parseMpegDashVideoUrl(@Nullable String url) {
        if (url != null) {
            String[] data = url.split("#");
            for (String item : data) {
                if (item.contains(".mpd")) {
                    url = item;
                    break;
                }
            }
        }
        return url == null ? "" : url;
    }

    /**
     * Each call moves one step down the fallback. The first sets widevineError, the second sets
     * mpegDashError, and the third removes the player and shows the error dialog, which leaves
     * mVitrinaTVPlayer null.
     */
    private void markStreamsAsNotWorked() {
        if (!widevineError) {
            widevineError = true;
        } else if (!mpegDashError) {
            mpegDashError = true;
        } else {
            removePlayerAndShowError();
        }
    }

    /**
     * Reported as a main content error to the default tracker, and only when that tracker exists.
     */
    private void trackAdConfigFetchError() {
        if (mVitrinaTrackerCallbacks != null) {
            mVitrinaTrackerCallbacks.mainContentError(new AdConfigFetchException("Ad config fetch error"));
        }
    }

    /**
     * Uses !mRestoring as the DRM flag, like the initial start.
     */
    private void restartPlayer() {
        restartPlayer(!mRestoring);
    }

    /**
     * Stops the old player if there is one, which also covers the null left by
     * removePlayerAndShowError, and builds a new one on the same view. For live content after a
     * dialog retry, fresh stream info is fetched and the start happens in playlistListener.
     * Otherwise the player starts at once with the existing resolver or VOD source. The flag is
     * cleared before the request, so later restarts reuse the new resolver.
     */
    private void restartPlayer(boolean needToGenerateDrmInfo) {
        Loggi.d(TAG, "restartPlayer");

        if (mVitrinaTVPlayer != null) {
            mVitrinaTVPlayer.stop();
        }

        mVitrinaTVPlayer = new VitrinaTVPlayer(mAdVideoPanel,
                isLiveContent() ? mLiveStreamVideoPanel : mVodVideoPanel,
                mPlayerConfiguration.getUrlType(),
                mPlayerConfiguration.getUserAgent(),
                mChannelOneTrackerCallbacks,
                mVitrinaTrackerCallbacks);

        if (simpleExoPlayerView != null) {
            mVitrinaTVPlayer.setDisplay(simpleExoPlayerView);
        }
        if (isLiveContent() && isNeedToGetNewLiveStreamInfo) {
            LiveStreamInfoProvider infoProvider = new LiveStreamInfoProvider(RetrofitOkHttpClient.getClient(
                    VitrinaTVPlayerApplication.getInstance(),
                    mPlayerConfiguration.getConnectTimeout(),
                    mPlayerConfiguration.getReadTimeout()),
                    mPlayerConfiguration.getApiUrl(),
                    mPlayerConfiguration.getApiAdUrl(),
                    mPlayerConfiguration.getHlsSessionUrl(),
                    mPlayerConfiguration.getApiFormat());
            isNeedToGetNewLiveStreamInfo = false;
            infoProvider.requestLiveStreamInfo(playlistListener);
        } else {
            startPlayer(needToGenerateDrmInfo);
        }

        setSkipListeners();
    }

    // Sets the player view resize mode for the given orientation
    private void configPlayerMode(int orientation) {
        // Landscape fills the view and ignores the video's aspect ratio, while portrait fits the
        // video inside it. Other orientation values leave the mode unchanged.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                break;
            default:
                break;
        }
    }

    /**
     * Do some manipulation with bottom padding for buttons
     * to avoid hiding them by system navigation bar
     */
    private void configVideoPanel(View v, int orientation) {
        // Runs on the next global layout, when the bar sizes and root height are known, then
        // unregisters itself. It uses the orientation passed in, not the one current at layout
        // time.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    SystemUiBarSize bars = new SystemUiBarSize(activity);
                    // When the navigation bar is taller than a quarter of the root height, nothing
                    // is changed. Returning here skips the removal at the end, so the listener
                    // stays registered and runs again on the next layout pass.
                    if (bars.getNavigationBarHeight() > (v.getRootView().getHeight() / 4)) {
                        return;
                    }

                    // Portrait reserves the bar height at the bottom, and landscape reserves it on
                    // the right of the quality button. For example, a 48 px bar gives margin 48
                    // and padding 0 in portrait, but margin 0 and padding 48 in landscape.
                    int defaultPanelBottomMargin = orientation == Configuration.ORIENTATION_PORTRAIT ?
                            bars.getNavigationBarHeight() : 0;
                    int defaultPanelRightPadding = orientation == Configuration.ORIENTATION_PORTRAIT ?
                            0 : bars.getNavigationBarHeight();
                    int defaultPlayControlsBottom = orientation == Configuration.ORIENTATION_PORTRAIT ?
                            bars.getNavigationBarHeight() : 0;

                    // Values set through configurePaddings replace these defaults; -1 keeps them.
                    if (bottomMarginSetting != -1) {
                        defaultPanelBottomMargin = bottomMarginSetting;
                    }
                    if (rightPaddingSetting != -1) {
                        defaultPanelRightPadding = rightPaddingSetting;
                    }
                    if (bottomPaddingSetting != -1) {
                        defaultPlayControlsBottom = bottomPaddingSetting;
                    }

                    int panelBottomMargin = defaultPanelBottomMargin;
                    int panelRightPadding = defaultPanelRightPadding;
                    int playControlsBottom = defaultPlayControlsBottom;

                    // On tablets, the panel margin and quality button padding are forced to the
                    // bar height and 0, overriding configurePaddings. The player view's bottom
                    // padding is kept.
                    if (DeviceChecker.isTablet()) {
                        panelBottomMargin = bars.getNavigationBarHeight();
                        panelRightPadding = 0;
                    }

                    // Only the panel matching the content type is moved, and its quality button
                    // gets the right padding.
                    if (isLiveContent()) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLiveStreamVideoPanel.getLayoutParams();
                        animateBottomMargin(layoutParams, panelBottomMargin, mLiveStreamVideoPanel);
                        animateRightPadding(panelRightPadding,
                                mLiveStreamVideoPanel.findViewById(R.id.qualityButton));
                    } else {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVodVideoPanel.getLayoutParams();
                        animateBottomMargin(layoutParams, panelBottomMargin, mVodVideoPanel);
                        animateRightPadding(panelRightPadding,
                                mVodVideoPanel.findViewById(R.id.qualityButton));
                    }

                    // The ad panel gets the same bottom margin as the content panel, and the
                    // player view gets the bottom padding.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAdVideoPanel.getLayoutParams();
                    animateBottomMargin(layoutParams, panelBottomMargin, mAdVideoPanel);
                    animateBottomPadding(playControlsBottom, simpleExoPlayerView);
                }
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void animateBottomPadding(int playControlsBottom, View v) {

        // Animates from the current padding to the target over DURATION, requesting layout on
        // every frame. The other three paddings are reread each frame and kept.
        ValueAnimator panelParamsAnimator = ValueAnimator.ofInt(v.getPaddingBottom(), playControlsBottom);
        panelParamsAnimator.addUpdateListener(valueAnimator -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), (int) valueAnimator.getAnimatedValue());
            v.requestLayout();
        });
        panelParamsAnimator.setDuration(DURATION);
        panelParamsAnimator.start();
    }

    private void animateRightPadding(int panelRightPadding, View v) {
        // Same animation for right padding. The view comes from findViewById, so each panel layout
        // must contain a qualityButton view.
        ValueAnimator panelParamsAnimator = ValueAnimator.ofInt(v.getPaddingRight(), panelRightPadding);
        panelParamsAnimator.addUpdateListener(valueAnimator -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), (int) valueAnimator.getAnimatedValue(), v.getPaddingBottom());
            v.requestLayout();
        });
        panelParamsAnimator.setDuration(DURATION);
        panelParamsAnimator.start();
    }

    private void animateBottomMargin(FrameLayout.LayoutParams layoutParams, int panelBottomMargin, View v) {
        // Mutates the given layout params in place; requestLayout on each frame makes the view
        // pick up the new margin.
        ValueAnimator panelParamsAnimator = ValueAnimator.ofInt(layoutParams.bottomMargin, panelBottomMargin);
        panelParamsAnimator.addUpdateListener(valueAnimator -> {
            layoutParams.bottomMargin = (int) valueAnimator.getAnimatedValue();
            v.requestLayout();
        });
        panelParamsAnimator.setDuration(DURATION);
        panelParamsAnimator.start();
    }


    /**
     * Stops the player and finishes the activity if needed
     */
    private void releasePlayer(boolean closeActivity) {
        if (mVitrinaTVPlayer != null) {
            mVitrinaTVPlayer.stop();
        }
        if (closeActivity) {
            // The activity finishes when playback never began (no completed pre-roll and no main
            // video start) or when the main video has ended; leaving mid-video keeps it open. For
            // example, with the pre-roll done and the main video started but unfinished, this is
            // false || false, so nothing happens.
            if ((!mPreRollCompleted && !mMainVideoWasStarted) || mMainVideoPlaybackCompleted) {
                finishActivityIfExist();
            }
        }
    }

    /**
     * Stops and drops the player, then shows the live stream error dialog
     */
    private void removePlayerAndShowError() {
        // Needs a non-null player. The field is nulled, so onResume and the restart paths skip it
        // until a retry builds a new one.
        mVitrinaTVPlayer.stop();
        mVitrinaTVPlayer = null;
        showLiveStreamInfoErrorDialog();
    }

    private void finishActivityIfExist() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private boolean isLiveContent() {
        return getContentType().equals(ContentType.LIVE);
    }

    private ContentType getContentType() {
        return mPlayerConfiguration.getContentType();
    }

    private void setMetaListeners() {
        // Forwards metadata only to the external listener; the debug timeline is handled by
        // completionCallbacks.onMetadataUpdate.
        mVitrinaTVPlayer.setOnMetadataChangeListener((metadata, timestamp) -> {
            mVitrinaTVPlayerListener.onMetadataUpdate(metadata, timestamp);
        });
    }

    private void tryToShowAdId(String adId) {
        // Acts only when the configuration enables debug info. The view shows whichever came last,
        // ad id or timeline.
        if (mPlayerConfiguration.isShowDebugInfo()) {
            setDebugVisibleIfNeed();
            mDebugInfo.setText(getString(R.string.video_debug_ad_id_message, adId));
        }
    }

    private void setDebugVisibleIfNeed() {
        if (mDebugInfo.getVisibility() != View.VISIBLE) {
            mDebugInfo.setVisibility(View.VISIBLE);
        }
    }

    private void tryToShowTimeLineInfo(String timeline) {
        if (mPlayerConfiguration.isShowDebugInfo()) {
            setDebugVisibleIfNeed();
            mDebugInfo.setText(getString(R.string.video_debug_timeline_message, timeline));
        }
    }

    private void openBrowser(String clickThroughUrl) {
        Loggi.d(TAG, "Open browser with url = " + clickThroughUrl);
        // Tabs and line breaks are removed and the ends trimmed before parsing, so " abc\n"
        // becomes "abc". The intent starts only when some activity can handle it, which avoids
        // ActivityNotFoundException. The fragment must be attached, since getActivity is used.
        String url = clickThroughUrl.replaceAll("[\\r\\n\\t]", "").trim();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void setSkipListeners() {
        // Attached to each new player instance by both initializePlayer and restartPlayer, so skip
        // events reach the listener after every restart.
        mVitrinaTVPlayer.setOnSkipNextListener(() -> {
            mVitrinaTVPlayerListener.onSkipNext();
        });
        mVitrinaTVPlayer.setOnSkipPreviousListener(() -> {
            mVitrinaTVPlayerListener.onSkipPrevious();
        });
    }

    public void skipNext() {
        // Does nothing for live content or at the last item. For example, size 3 at position 1
        // passes (3 > 2), moves to 2 and restarts from the start of that item; 2 is the last
        // index, so Next is hidden. The buttons are set after restartPlayer because startPlayer's
        // hideSkipControls would otherwise leave Next shown.
        int playListSize = mPlayerConfiguration.getVodPlayList().size();

        if (!(playListSize > mPlayerConfiguration.getPlayListPosition() + 1) || isLiveContent()) {
            return;
        }

        mPlayerConfiguration.incPlayListPosition();
        mPlayerConfiguration.setPlaybackPosition(PlaybackPosition.getEmptyPlaybackPosition());

        restartPlayer();
        mVitrinaTVPlayerListener.onPlaylistNext();

        mVodVideoPanel.showPreviousButton();

        int lastPosition = mPlayerConfiguration.getVodPlayList().size() - 1;
        if (mPlayerConfiguration.getPlayListPosition() == lastPosition) {
            mVodVideoPanel.hideNextButton();
        } else {
            mVodVideoPanel.showNextButton();
        }
    }

    public void skipPrevious() {
        // Mirror of skipNext: position 0 or live content returns early. It also reports
        // onPlaylistNext to the listener.
        if (mPlayerConfiguration.getPlayListPosition() - 1 < 0 || isLiveContent()) {
            return;
        }

        mPlayerConfiguration.decPlayListPosition();
        mPlayerConfiguration.setPlaybackPosition(PlaybackPosition.getEmptyPlaybackPosition());
        restartPlayer();
        mVitrinaTVPlayerListener.onPlaylistNext();

        mVodVideoPanel.showNextButton();

        if (mPlayerConfiguration.getPlayListPosition() == 0) {
            mVodVideoPanel.hidePreviousButton();
        } else {
            mVodVideoPanel.showPreviousButton();
        }
    }

    public void configureSkipControls() {
        // Sets both buttons from the position: Previous after index 0, Next before the last index.
        // For example, position 0 of a one-item list hides both.
        if (null != mVodVideoPanel) {
            if (mPlayerConfiguration.getPlayListPosition() > 0) {
                mVodVideoPanel.showPreviousButton();
            } else {
                mVodVideoPanel.hidePreviousButton();
            }

            if (mPlayerConfiguration.getPlayListPosition() < mPlayerConfiguration.getVodPlayList().size() - 1) {
                mVodVideoPanel.showNextButton();
            } else {
                mVodVideoPanel.hideNextButton();
            }
        }
    }

    public void hideSkipControls() {
        // With one item or none, both buttons hide. Otherwise only Next is shown and Previous is
        // left as it was, so callers that know the position fix the buttons afterwards.
        if (null != mVodVideoPanel) {
            if (mPlayerConfiguration.getVodPlayList().size() <= 1) {
                mVodVideoPanel.hideNextButton();
                mVodVideoPanel.hidePreviousButton();
            } else {
                mVodVideoPanel.showNextButton();
            }
        }
    }

    /**
     * Must be set before setVodPlaylist runs, because the adapter reads it only then.
     */
    public void setPanelCallback(VideoPanelAdapter.Callback callback) {
        panelCallback = callback;
    }

    /**
     * Applied to the live panel only in setupPreviewList; setting it later does not reach that
     * panel.
     */
    public void setPanelShowCallback(PanelShowCallback callback) {
        panelShowCallback = callback;
    }

    /**
     * Called after a post-roll ends or fails, and live content is left alone. For VOD it moves to
     * the next item from its beginning and finishes the activity past the end; for example, size 2
     * at position 1 moves to 2, which is not below 2, so the activity finishes. Otherwise the
     * pre-roll flag is reset so the new item plays its own pre-roll, and mRestoring is cleared so
     * the restart is a fresh one.
     */
    private void startNewVideoOrFinish() {
        mRestoring = false;
        if (!isLiveContent()) {
            mPlayerConfiguration.incPlayListPosition();
            mPlayerConfiguration.setPlaybackPosition(PlaybackPosition.getEmptyPlaybackPosition());
            Loggi.d(TAG, "startNewVideoOrFinish ::playBackPosition=" + mPlayerConfiguration.getPlaybackPosition() + " "
                    + "playListPosition=" + mPlayerConfiguration.getPlayListPosition() + " restore=" + mRestoring);
            if (mPlayerConfiguration.getPlayListPosition() >= mPlayerConfiguration.getVodPlayList().size()) {
                finishActivityIfExist();
            } else {
                mPreRollCompleted = false;
                restartPlayer();
                mVitrinaTVPlayerListener.onPlaylistNext();
            }
        }
    }

    /**
     * Replaces the VOD list, resets the skip buttons by its size and restarts the player at the
     * current playlist position. An exception from the restart is only logged, and the new list
     * stays stored.
     */
    public void updatePlaylist(List<PlayListItem> newPlaylist) {
        mPlayerConfiguration.setVodPlayList(newPlaylist);

        hideSkipControls();
        try {
            restartPlayer();
        } catch (Exception e) {
            Loggi.e(TAG, e.getMessage());
        }
    }

    /**
     * The item at the configuration's current playlist position.
     */
    public PlayListItem getPlayedVideo() {
        return mPlayerConfiguration.getCurrentItem();
    }
}
