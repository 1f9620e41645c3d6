/*
 * Static helpers around one stored user id: it is saved to and read from a private
 * SharedPreferences file and appended as a query parameter to ad request URLs. Storing and reading
 * must use contexts of the same app, since the preferences file is per app.
 */
package ru.welsavia.admodule.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The AdFox user id (lpdid): where it is requested, where it is kept and how it goes into ad URLs.
 */
public class AdFoxUtils {

    private static final String PREFERENCES_NAME = "ru.welsavia.admodule.adfox";
    private static final String KEY_LPDID = "lpdid";
    private static final String LPDID_PARAMETER = "lpdid=";

    /**
     * The configured get-id URL is the whole request, so it is used as it is.
     */
    public static String buildLpdidRequestUrl(String adfoxGetIdUrl) {
        return adfoxGetIdUrl;
    }

    public static void putLpdidToStorage(Context context, String lpdid) {
        // apply() writes to disk in the background; a later getLpdidFromStorage still sees the new
        // value at once from the in-memory copy.
        getPreferences(context).edit().putString(KEY_LPDID, lpdid).apply();
    }

    /**
     * Null when no id has been stored yet.
     */
    public static String getLpdidFromStorage(Context context) {
        String lpdid = getPreferences(context).getString(KEY_LPDID, null);
        // An empty stored string is reported as null too, so storing "" acts like clearing the id.
        return lpdid == null || lpdid.isEmpty() ? null : lpdid;
    }

    /**
     * For example "http://host/ad?p=1" and "42" give "http://host/ad?p=1&lpdid=42".
     */
    public static String addLpdidToUrl(String adUrl, String lpdid) {
        // A URL without '?' gets the id as its first parameter, e.g. "x" and "42" give
        // "x?lpdid=42".
        return adUrl + (adUrl.contains("?") ? "&" : "?") + LPDID_PARAMETER + lpdid;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
