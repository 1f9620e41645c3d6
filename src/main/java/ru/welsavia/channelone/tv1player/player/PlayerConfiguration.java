/*
 * Holds the settings the player reads while it runs: endpoint URLs, ad options, network timeouts,
 * tracking data, source order, and the playlists with a current index. Instances come only from
 * createConfiguration, because the constructor is private. Fields are filled either one at a time
 * through the package-private setters or in one pass by populateWithRemoteConfig.
 * setConfigurationComplete then moves the state from IN_PROGRESS to COMPLETE. getCurrentItem reads
 * the VOD playlist at playListPosition, which incPlayListPosition and decPlayListPosition move, so
 * callers must keep that index inside the list.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Tracking;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.VitrinaPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public class PlayerConfiguration {
    /**
     * Starts as IN_PROGRESS. Only setConfigurationComplete changes it, and nothing in this class
     * sets it back.
     */
    private ConfigurationState configurationState = ConfigurationState.IN_PROGRESS;

    private String adfoxGetIdUrl;
    private String adInjectionScheduleUrl;

    /**
     * The default sets only contentType. urlType stays null until setContentType or
     * populateWithRemoteConfig runs setUrlType.
     */
    private ContentType contentType = ContentType.LIVE;
    private VitrinaPlayerMetaInfo.UrlType urlType;
    private PlaybackPosition playbackPosition;

    private String videoTitle;
    private List<PlayListItem> panelPlayList;
    private List<PlayListItem> vodPlayList;
    /**
     * Zero-based index into vodPlayList, used by getCurrentItem. It starts at 0, and
     * populateWithRemoteConfig does not change it.
     */
    private int playListPosition;

    private String userAgent;
    private boolean adSendCookies;
    private boolean usingAdInjections;
    private int pauseRollDelay;
    private int scheduleRefreshPeriod;

    private String apiUrl;
    private String apiAdUrl;
    private String hlsSessionUrl;
    private ApiFormat apiFormat;
    private String apiSecureUrl;

    /**
     * Layout resource ids for custom controls. They are 0 unless their setters are called, and
     * populateWithRemoteConfig never touches them.
     */
    private int resLiveStreamControls;
    private int resVodVideoControls;
    private int resAdControls;

    private boolean autoPlaybackAfterResume;
    private int connectTimeout;
    private int readTimeout;

    private Tracking tracking;
    private List<VideoType> srcOrder;
    private int oneUrlMaxTries;
    /**
     * The three restrictions fields are filled only by populateWithRemoteConfig. No setter exists
     * for them.
     */
    private long restrictionsRefreshPeriod;

    private String restrictionsApiUrl;
    private String restrictionsReplacementUrl;
    private boolean isShowDebugInfo;

    /**
     * Private, so createConfiguration is the only way to get an instance.
     */
    private PlayerConfiguration() {
    }

    static PlayerConfiguration createConfiguration() {
        return new PlayerConfiguration();
    }

    /**
     * Maps content type to URL kind: LIVE goes to LIVE, VOD_VIDEO and VOD_NEWS both go to VOD, and
     * CHANNEL_VIDEO goes to CHANNEL. A constant not listed here leaves the previous urlType
     * unchanged.
     */
    private void setUrlType(ContentType contentType) {
        switch (contentType) {
            case LIVE:
                urlType = VitrinaPlayerMetaInfo.UrlType.LIVE;
                break;
            case VOD_VIDEO:
            case VOD_NEWS:
                urlType = VitrinaPlayerMetaInfo.UrlType.VOD;
                break;
            case CHANNEL_VIDEO:
                urlType = VitrinaPlayerMetaInfo.UrlType.CHANNEL;
                break;
        }
    }

    /**
     * Overwrites most fields from the remote config and always resets the content type to LIVE,
     * which also makes urlType LIVE. A null user agent or secure URL becomes an empty string, and
     * zero timeouts take defaults. Resource ids, playlists, the playlist position, playback
     * position and configuration state are left as they were.
     */
    void populateWithRemoteConfig(RemoteConfig remoteConfig) {
        setContentType(ContentType.LIVE);

        userAgent = remoteConfig.getUserAgent() == null ? "" : remoteConfig.getUserAgent();
        adSendCookies = remoteConfig.isAdSendCookies();
        adfoxGetIdUrl = remoteConfig.getAdfoxGetIdUrl();

        videoTitle = remoteConfig.getTitle();
        apiUrl = remoteConfig.getApiUrl();
        apiAdUrl = remoteConfig.getApiAdUrl();
        hlsSessionUrl = remoteConfig.getHlsSessionUrl();
        apiFormat = remoteConfig.getApiFormat();
        apiSecureUrl = remoteConfig.getApiSecureUrl() != null ? remoteConfig.getApiSecureUrl() : "";

        pauseRollDelay = remoteConfig.getPauseRollDelay();
        usingAdInjections = remoteConfig.isUsingAdInjections();
        // The schedule URL and refresh period are read only when injections are enabled. With
        // injections off, any values set earlier through the setters stay in place.
        if (usingAdInjections) {
            adInjectionScheduleUrl = remoteConfig.getAdInjectionScheduleUrl();
            // Zero means unset. A remote period of 0 becomes DEFAULT_AD_SCHEDULE_REFRESH_PERIOD,
            // while 30000 is kept as 30000.
            scheduleRefreshPeriod = remoteConfig.getScheduleRefreshPeriod() != 0 ? remoteConfig.getScheduleRefreshPeriod() : DefaultValues.DEFAULT_AD_SCHEDULE_REFRESH_PERIOD;
        }
        autoPlaybackAfterResume = remoteConfig.isAutoPlaybackAfterResume();
        // Only exactly 0 falls back to the default. A negative value from the remote config is
        // stored as is.
        connectTimeout = remoteConfig.getConnectTimeout() != 0 ? remoteConfig.getConnectTimeout() : DefaultValues.DEFAULT_CONNECT_TIMEOUT;
        readTimeout = remoteConfig.getReadTimeout() != 0 ? remoteConfig.getReadTimeout() : DefaultValues.DEFAULT_READ_TIMEOUT;
        isShowDebugInfo = remoteConfig.isShowDebugInfo();
        tracking = remoteConfig.getTracking();
        srcOrder = remoteConfig.getSrcOrder();
        // Copied as is, so a 0 here stays 0 and gets no default.
        oneUrlMaxTries = remoteConfig.getMaxTriesForOneUrl();

        restrictionsApiUrl = remoteConfig.getRestrictionsApiUrl();
        restrictionsReplacementUrl = remoteConfig.getRestrictionsReplacementUrl();
        restrictionsRefreshPeriod = remoteConfig.getRestrictionsRefreshPeriod();
    }

    /**
     * No bounds check. Incrementing past the last item makes the next getCurrentItem throw
     * IndexOutOfBoundsException.
     */
    void incPlayListPosition() {
        playListPosition++;
    }

    /**
     * No bounds check. Going below 0 makes the next getCurrentItem throw
     * IndexOutOfBoundsException.
     */
    void decPlayListPosition() {
        playListPosition--;
    }

    /**
     * Reads the field directly rather than through getVodPlayList. It throws NullPointerException
     * if the list was never set or created, and IndexOutOfBoundsException for an index outside it.
     */
    PlayListItem getCurrentItem() {
        return vodPlayList.get(playListPosition);
    }

    ConfigurationState getConfigurationState() {
        return configurationState;
    }

    boolean isUsingAdInjections() {
        return usingAdInjections;
    }

    String getAdfoxGetIdUrl() {
        return adfoxGetIdUrl;
    }

    String getAdInjectionScheduleUrl() {
        return adInjectionScheduleUrl;
    }

    int getScheduleRefreshPeriod() {
        return scheduleRefreshPeriod;
    }

    String getVideoTitle() {
        return videoTitle;
    }

    PlaybackPosition getPlaybackPosition() {
        return playbackPosition;
    }

    List<VideoType> getSrcOrder() {
        return srcOrder;
    }

    VitrinaPlayerMetaInfo.UrlType getUrlType() {
        return urlType;
    }

    ContentType getContentType() {
        return contentType;
    }

    /**
     * Creates an empty list on first use, so callers never get null. The list itself is returned,
     * so items added to it change this configuration.
     */
    List<PlayListItem> getVodPlayList() {
        if (vodPlayList == null) {
            vodPlayList = new ArrayList<>();
        }
        return vodPlayList;
    }

    /**
     * Same lazy creation as getVodPlayList. The returned list is the stored one, not a copy.
     */
    List<PlayListItem> getPanelPlayList() {
        if (panelPlayList == null) {
            panelPlayList = new ArrayList<>();
        }
        return panelPlayList;
    }

    int getPlayListPosition() {
        return playListPosition;
    }

    boolean isAdSendCookies() {
        return adSendCookies;
    }

    String getUserAgent() {
        return userAgent;
    }

    String getApiUrl() {
        return apiUrl;
    }

    String getApiAdUrl() {
        return apiAdUrl;
    }

    String getHlsSessionUrl() {
        return hlsSessionUrl;
    }

    ApiFormat getApiFormat() {
        return apiFormat;
    }

    String getApiSecureUrl() {
        return apiSecureUrl;
    }

    int getPauseRollDelay() {
        return pauseRollDelay;
    }

    boolean isAutoPlaybackAfterResume() {
        return autoPlaybackAfterResume;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    int getReadTimeout() {
        return readTimeout;
    }

    int getResLiveStreamControls() {
        return resLiveStreamControls;
    }

    int getResAdControls() {
        return resAdControls;
    }

    int getResVodVideoControls() {
        return resVodVideoControls;
    }

    Tracking getTracking() {
        return tracking;
    }

    int getOneUrlMaxTries() {
        return oneUrlMaxTries;
    }

    public String getRestrictionsApiUrl() {
        return restrictionsApiUrl;
    }

    public String getRestrictionsReplacementUrl() {
        return restrictionsReplacementUrl;
    }

    public long getRestrictionsRefreshPeriod() {
        return restrictionsRefreshPeriod;
    }

    boolean isShowDebugInfo() {
        return isShowDebugInfo;
    }

    /**
     * One-way change. No method returns the state to IN_PROGRESS.
     */
    void setConfigurationComplete() {
        configurationState = ConfigurationState.COMPLETE;
    }

    void setAdfoxGetIdUrl(String adfoxGetIdUrl) {
        this.adfoxGetIdUrl = adfoxGetIdUrl;
    }

    void setAdInjectionScheduleUrl(String adInjectionScheduleUrl) {
        this.adInjectionScheduleUrl = adInjectionScheduleUrl;
    }

    void setUsingAdInjections(boolean usingAdInjections) {
        this.usingAdInjections = usingAdInjections;
    }

    void setScheduleRefreshPeriod(int scheduleRefreshPeriod) {
        this.scheduleRefreshPeriod = scheduleRefreshPeriod;
    }

    void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    void setPlaybackPosition(PlaybackPosition playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    void setSrcOrder(List<VideoType> srcOrder) {
        this.srcOrder = srcOrder;
    }

    /**
     * Change the content type only through this method, because it also recomputes urlType.
     * Writing contentType alone would leave the two out of step.
     */
    void setContentType(ContentType contentType) {
        this.contentType = contentType;
        setUrlType(contentType);
    }

    /**
     * Null is accepted. getVodPlayList replaces it with a new empty list, but getCurrentItem does
     * not.
     */
    void setVodPlayList(List<PlayListItem> vodPlayList) {
        this.vodPlayList = vodPlayList;
    }

    void setPanelPlayList(List<PlayListItem> panelPlayList) {
        this.panelPlayList = panelPlayList;
    }

    void setPlayListPosition(int playListPosition) {
        this.playListPosition = playListPosition;
    }

    void setAdSendCookies(boolean adSendCookies) {
        this.adSendCookies = adSendCookies;
    }

    void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    void setApiAdUrl(String apiAdUrl) {
        this.apiAdUrl = apiAdUrl;
    }

    void setHlsSessionUrl(String hlsSessionUrl) {
        this.hlsSessionUrl = hlsSessionUrl;
    }

    void setApiFormat(ApiFormat apiFormat) {
        this.apiFormat = apiFormat;
    }

    void setApiSecureUrl(String apiSecureUrl) {
        this.apiSecureUrl = apiSecureUrl;
    }

    void setPauseRollDelay(int pauseRollDelay) {
        this.pauseRollDelay = pauseRollDelay;
    }

    void setAutoPlaybackAfterResume(boolean autoPlaybackAfterResume) {
        this.autoPlaybackAfterResume = autoPlaybackAfterResume;
    }

    void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    void setResLiveStreamControls(int resLiveStreamControls) {
        this.resLiveStreamControls = resLiveStreamControls;
    }

    void setResAdControls(int resAdControls) {
        this.resAdControls = resAdControls;
    }

    void setResVodVideoControls(int resVodVideoControls) {
        this.resVodVideoControls = resVodVideoControls;
    }

    void setOneUrlMaxTries(int oneUrlMaxTries) {
        this.oneUrlMaxTries = oneUrlMaxTries;
    }

    /**
     * IN_PROGRESS from creation until setConfigurationComplete is called.
     */
    enum ConfigurationState {
        IN_PROGRESS,
        COMPLETE
    }
}
