// Stand-in for the Google Cast framework's RemoteMediaClient (see
// com.google.android.gms.cast.framework.OptionsProvider): hands the media to the session's device.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
    private final CastDevice device;

    public RemoteMediaClient(CastDevice device) {
        this.device = device;
    }

    public void load(MediaInfo mediaInfo, boolean autoplay) {
        // Ignores autoplay and returns nothing, unlike the SDK's PendingResult.
        device.getLoadedMedia().add(mediaInfo);
    }
}
