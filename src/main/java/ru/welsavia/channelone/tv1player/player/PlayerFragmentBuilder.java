/*
 * Collects player arguments into an Android Bundle and passes it to
 * VitrinaTVPlayerFragment.createNewInstance in getResult. Subclasses add their own keys through
 * the protected bundle. Calling an add method again overwrites the earlier value under the same
 * key, and nothing checks that any key was supplied before getResult.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Bundle;

class PlayerFragmentBuilder {

    /**
     * Protected so the live and VOD subclasses can write to it. newBuilder replaces it.
     */
    protected Bundle bundle;

    public PlayerFragmentBuilder() {
        bundle = new Bundle();
    }

    /**
     * Replaces the bundle with a new empty one, so arguments added before this call are not part
     * of the next getResult.
     */
    public void newBuilder() {
        bundle = new Bundle();
    }

    public VitrinaTVPlayerFragment getResult() {
        return VitrinaTVPlayerFragment.createNewInstance(bundle);
    }

    public void addApiSecureUrl(String apiSecureUrl) {
        bundle.putString(PlayerFragmentArguments.ARG_API_SECURE_URL, apiSecureUrl);
    }

    public void addUserAgent(String userAgent) {
        bundle.putString(PlayerFragmentArguments.ARG_USER_AGENT, userAgent);
    }

    public void setAdCookieUsage(boolean adSendCookies) {
        bundle.putBoolean(PlayerFragmentArguments.ARG_AD_SEND_COOKIES, adSendCookies);
    }

    public void setAdfoxIdUrl(String adfoxGetIdUrl) {
        bundle.putString(PlayerFragmentArguments.ARG_ADFOX_GETID_URL, adfoxGetIdUrl);
    }

    public void addPauseRollDelay(int pauseRollDelayMillis) {
        bundle.putInt(PlayerFragmentArguments.ARG_PAUSEROLL_DELAY, pauseRollDelayMillis);
    }

    public void addAutoPlaybackAfterResume(boolean autoPlaybackAfterResume) {
        bundle.putBoolean(PlayerFragmentArguments.ARG_AUTO_PLAYBACK_AFTER_RESUME, autoPlaybackAfterResume);
    }

    /**
     * The long values are cast to int. Anything above Integer.MAX_VALUE wraps, so 2147483648L is
     * stored as -2147483648. Both overloads write the same int keys.
     */
    @Deprecated
    public void addCustomTimeoutSettings(long connectionTimeout, long readTimeout) {
        bundle.putInt(PlayerFragmentArguments.ARG_CONNECT_TIMEOUT, (int) connectionTimeout);
        bundle.putInt(PlayerFragmentArguments.ARG_READ_TIMEOUT, (int) readTimeout);
    }

    public void addCustomTimeoutSettings(int connectionTimeout, int readTimeout) {
        bundle.putInt(PlayerFragmentArguments.ARG_CONNECT_TIMEOUT, connectionTimeout);
        bundle.putInt(PlayerFragmentArguments.ARG_READ_TIMEOUT, readTimeout);
    }

    /**
     * The Integer is unboxed for putInt, so passing null throws NullPointerException.
     */
    public void addCustomAdControlsResource(Integer customControlsId) {
        bundle.putInt(PlayerFragmentArguments.ARG_RES_AD_CONTROLS, customControlsId);
    }
}
