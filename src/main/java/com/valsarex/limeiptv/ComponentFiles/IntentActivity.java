/*
 * One process-wide flag with a getter and setter, created eagerly.
 */
package com.valsarex.limeiptv.ComponentFiles;

/**
 * Not an Activity: holds the "channels are current" flag. A settings change (time, region,
 * theme) sets it to false, and the channel list reloads the channels when it finds it false.
 */
public class IntentActivity {

    private static final IntentActivity instance = new IntentActivity();

    /**
     * Starts true, so no reload is asked for until something sets it false.
     */
    private boolean intentChannels = true;

    public static IntentActivity getInstance() {
        return instance;
    }

    public boolean isIntentChannels() {
        return intentChannels;
    }

    public void setIntentChannels(boolean intentChannels) {
        this.intentChannels = intentChannels;
    }
}
