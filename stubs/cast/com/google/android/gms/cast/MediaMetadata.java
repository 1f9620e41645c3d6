// Stand-in for the Cast SDK's MediaMetadata (com.google.android.gms.cast; see
// com.google.android.gms.cast.framework.OptionsProvider): the media's type and its named values.
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    /**
     * Stored, but this stub has no getter for it, unlike the SDK's getMediaType.
     */
    private final int mediaType;
    private final Map<String, String> values = new HashMap<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }
}
