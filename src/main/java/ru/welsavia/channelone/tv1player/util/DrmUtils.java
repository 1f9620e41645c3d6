package ru.welsavia.channelone.tv1player.util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.common.base.Ascii;

import java.util.UUID;

public class DrmUtils {

  /**
   * Helper method to return the UUID associated with a given drm scheme name, ranging from the
   * known drm scheme names in the {@link C} class e.g. {@link C#WIDEVINE_UUID},
   * {@link C#PLAYREADY_UUID} to arbitrary value that represent UUID itself
   * or {@link UnsupportedDrmException} exception in case of any other differents scheme names.
   */
  public static UUID getDrmUuid(String drmScheme) throws UnsupportedDrmException {
    // The scheme names are matched case-insensitively, so "Widevine" and "WIDEVINE" both map to
    // C.WIDEVINE_UUID.
    switch (Ascii.toLowerCase(drmScheme)) {
      case "widevine":
        return C.WIDEVINE_UUID;
      case "playready":
        return C.PLAYREADY_UUID;
      case "clearkey":
        return C.CLEARKEY_UUID;
      default:
        // Any other string must be a UUID in standard 8-4-4-4-12 hex form.
        try {
          return UUID.fromString(drmScheme);
        } catch (RuntimeException e) {
          throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
    }
  }
}
