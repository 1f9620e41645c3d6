/*
 * Stores and reads the user's default playback Quality through Prefser under one fixed preference
 * key, and maps a Quality's bitrate to one of three text labels. Reads and writes swallow their
 * exceptions. A failed read falls back to a fresh automatic Quality, so getSavedQuality does not
 * throw.
 */
package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.github.pwittchen.prefser.library.Prefser;

import ru.welsavia.channelone.tv1player.VitrinaTVPlayerApplication;
import ru.welsavia.channelone.tv1player.entities.Quality;

public class QualitySettingHelper {

    /**
     * Inclusive upper bound of the low band; bitrates above it, up to and including
     * HIGH_QUALITY_BITRATE, fall in the middle band.
     */
    public static final int LOW_QUALITY_BITRATE = 614400;

    public static final int HIGH_QUALITY_BITRATE = 1228800;

    private static final String AUTO_QUALITY = "Автоматически";

    private static final String QUALITY_DEFAULT = "player_quality_default";

    @NonNull
    public static Quality getAutoQuality() {
        // Builds a new object on every call, so callers never share or mutate one common automatic
        // instance.
        return new Quality(AUTO_QUALITY, 0, 0, -1L, true);
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Quality getSavedQuality() {
        try {
            return new Prefser(
                    VitrinaTVPlayerApplication.getInstance())
                    .get(QUALITY_DEFAULT, Quality.class,
                            QualitySettingHelper.getAutoQuality());
        } catch (Exception e) {
            return QualitySettingHelper.getAutoQuality();
        }
    }

    public static String getSelectedQualityDescription(Quality quality) {
        if (quality != null) {
            // Bands by bitrate: 614400 gives the low label, 900000 and 1228800 the middle one, and
            // 1228801 the high one.
            if (quality.getBitrate() <= LOW_QUALITY_BITRATE) {
                return "низкое";
            } else if (quality.getBitrate() > LOW_QUALITY_BITRATE && quality.getBitrate() <= HIGH_QUALITY_BITRATE) {
                return "среднее";
            } else {
                return "высокое";
            }
        } else {
            // A null quality gets the same label as the highest band.
            return "высокое";
        }
    }

    public static void saveDefaultQualityPreset(Quality quality) {
        // A failed write is dropped silently, so getSavedQuality keeps returning whatever was
        // stored before.
        try {
            new Prefser(VitrinaTVPlayerApplication.getInstance())
                    .put(QUALITY_DEFAULT, quality);
        } catch (Exception e) {
            // ignoring
        }
    }
}
