/*
 * Adds the live-stream arguments on top of the common ones: ad injection settings, the panel
 * playlist, source order, URL retry count, and either a remote config URL or the base API
 * parameters. The add methods skip writing when the bundle is null. buildWithRemoteConfig and
 * buildBasePlayerFragment write without that check.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;
import ru.welsavia.channelone.tv1player.player.model.VideoType;

public class PlayerLiveFragmentBuilder extends PlayerFragmentBuilder {

    /**
     * All three keys are written even when usingAdInjections is false, so the URL and period are
     * stored regardless.
     */
    public void addAdInjections(boolean usingAdInjections, String injectionScheduleApiUrl, int scheduleRefreshMs) {
        if (bundle != null) {
            bundle.putBoolean(PlayerFragmentArguments.ARG_USING_AD_INJECTIONS, usingAdInjections);
            bundle.putString(PlayerFragmentArguments.ARG_API_AD_SCHEDULE_URL, injectionScheduleApiUrl);
            bundle.putInt(PlayerFragmentArguments.ARG_AD_SCHEDULE_REFRESH_PERIOD, scheduleRefreshMs);
        }
    }

    /**
     * The Integer is unboxed for putInt, so a null id throws NullPointerException.
     */
    public void addCustomControlsResource(Integer customControlsId) {
        if (bundle != null) {
            bundle.putInt(PlayerFragmentArguments.ARG_RES_LIVE_STREAM_CONTROLS, customControlsId);
        }
    }

    /**
     * Takes ArrayList rather than List because putSerializable needs a Serializable value.
     */
    public void addPanelVideoList(ArrayList<PlayListItem> panelVideoPlayList) {
        if (bundle != null) {
            bundle.putSerializable(PlayerFragmentArguments.ARG_PANEL_PLAY_LIST, panelVideoPlayList);
        }
    }

    public void addSrcOrder(ArrayList<VideoType> srcOrder) {
        if (bundle != null) {
            bundle.putSerializable(PlayerFragmentArguments.ARG_SRC_ORDER, srcOrder);
        }
    }

    public void addUrlMaxTries(int oneUrlMaxTries) {
        if (bundle != null) {
            bundle.putInt(PlayerFragmentArguments.ARG_URL_MAX_TRIES, oneUrlMaxTries);
        }
    }

    /**
     * Stores only the config URL. Other arguments must be added separately if they are needed.
     */
    public void buildWithRemoteConfig(String remoteConfigUrl) {
        bundle.putString(PlayerFragmentArguments.ARG_REMOTE_CONFIG_URL, remoteConfigUrl);
    }

    /**
     * The title is stored with putSerializable, which works because String is Serializable. It is
     * read back under ARG_RES_VIDEO_TITLE, and both enums are stored the same way.
     */
    public void buildBasePlayerFragment(ContentType contentType, String videoTitle, String apiUrl, String apiAdUrl, String hlsUrl, ApiFormat apiFormat) {
        bundle.putSerializable(PlayerFragmentArguments.ARG_CONTENT_TYPE, contentType);
        bundle.putSerializable(PlayerFragmentArguments.ARG_RES_VIDEO_TITLE, videoTitle);

        bundle.putString(PlayerFragmentArguments.ARG_API_URL, apiUrl);
        bundle.putString(PlayerFragmentArguments.ARG_API_AD_URL, apiAdUrl);
        bundle.putString(PlayerFragmentArguments.ARG_API_HLS_URL, hlsUrl);
        bundle.putSerializable(PlayerFragmentArguments.ARG_API_FORMAT, apiFormat);
    }
}
