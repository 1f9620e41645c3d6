/*
 * Holds the shared ad lists in one object that is created eagerly: two string lists, a list of
 * cached PrerollAds, and a flag for skipping the first ad. The getters return the references
 * stored by setAdsArray, and each is null until that method has been called.
 */
package com.valsarex.limeiptv.Advertising;

import java.util.ArrayList;

public class VideoAdsPrefs {
    private static final VideoAdsPrefs ourInstance = new VideoAdsPrefs();
    private ArrayList<String> adsArhArray;
    private ArrayList<String> adsOnlArray;
    private ArrayList<PrerollAds> cachedAds;

    private boolean noShowAdFirstTime = false;

    private VideoAdsPrefs() {
    }

    public static VideoAdsPrefs getInstance() {
        return ourInstance;
    }

    public ArrayList<String> getAdsArhArray() {
        return adsArhArray;
    }

    public ArrayList<String> getAdsOnlArray() {
        return adsOnlArray;
    }

    public ArrayList<PrerollAds> getCachedAds() {
        return cachedAds;
    }

    public boolean isNoShowAdFirstTime() {
        return noShowAdFirstTime;
    }

    /**
     * Replaces all three lists in one call and stores the passed references without copying them,
     * so later changes to those lists show through the getters.
     */
    public void setAdsArray(ArrayList<String> arhArray, ArrayList<String> onlArray, ArrayList<PrerollAds> cachedArray) {
        adsArhArray = arhArray;
        adsOnlArray = onlArray;
        cachedAds = cachedArray;
    }

    public void setNoShowAdFirstTime(boolean noShowAdFirstTime) {
        this.noShowAdFirstTime = noShowAdFirstTime;
    }
}
