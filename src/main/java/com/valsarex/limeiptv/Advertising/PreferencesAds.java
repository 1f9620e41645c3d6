/*
 * Process-wide registry of `PrerollAds` configurations keyed by an integer number and reached
 * through `getInstance`. The singleton is created lazily without synchronization, and lookups by
 * identity scan every entry.
 */
package com.valsarex.limeiptv.Advertising;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class PreferencesAds {

    private HashMap<Integer, PrerollAds> adsPreferences;

    private static PreferencesAds instance;

    /**
     * The constructor is public, so `new` creates a separate registry that is not the one
     * `getInstance` returns.
     */
    public PreferencesAds() {

        adsPreferences = new HashMap<>();
    }

    public static PreferencesAds getInstance() {

        if (instance == null) {
            instance = new PreferencesAds();
        }
        return instance;
    }

    /**
     * A second put under the same number replaces the earlier entry.
     */
    public void addAdsPreferenceToHashMap(int number, PrerollAds rollAds) {

        adsPreferences.put(number, rollAds);
    }

    @Nullable
    public PrerollAds getAdsPreferenceByIdentity(String identityAds) {

        try {
            PrerollAds adsPreference = null;
            // Keeps the last match in `HashMap` iteration order, which is not insertion order.
            // With no match, or a null `identityAds`, the result is null.
            for (PrerollAds rollAds : adsPreferences.values()) {
                if (rollAds.getTypeIdentityAds().equals(identityAds)) adsPreference = rollAds;
            }
            return adsPreference;
        } catch (Exception ex) {
            return null;
        }
    }

    public PrerollAds getAdsPreferenceByNumber(int number) {
        try {
            return adsPreferences.get(number);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns -1 when nothing matches. With duplicate identities, the same iteration-order rule as
     * above picks the key.
     */
    public int getAdsPreferenceNumber(String identityAds) {

        int number = -1;

        for (Map.Entry<Integer, PrerollAds> entry : adsPreferences.entrySet()) {
            if (entry.getValue().getTypeIdentityAds().equals(identityAds)) {
                number = entry.getKey();
            }
        }
        return number;
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller alter the registry.
     */
    public HashMap<Integer, PrerollAds> getAdsPreferences() {

        try {
            return adsPreferences;
        } catch (Exception ex) {
            return null;
        }
    }
}
