// Stand-in for a Cast receiver device (com.google.android.gms.cast.CastDevice; see
// com.google.android.gms.cast.framework.OptionsProvider): it has a name and records the media that
// it is asked to load, in order.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class CastDevice {
    private final String friendlyName;
    private final List<MediaInfo> loadedMedia = new ArrayList<>();

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * The Cast SDK has no such list; media loaded here collect in order.
     */
    public List<MediaInfo> getLoadedMedia() {
        return loadedMedia;
    }
}
