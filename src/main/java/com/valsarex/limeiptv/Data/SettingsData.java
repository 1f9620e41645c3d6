/*
 * Process-wide store of the server settings, filled from outside and read by other classes; for
 * example, adsNumber goes into every ad event.
 */
package com.valsarex.limeiptv.Data;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The app settings loaded from the server: regions, quality labels by index, the time until
 * which the playlist is valid, and the chosen region.
 */
public class SettingsData {

    private static final SettingsData instance = new SettingsData();

    private final LinkedHashMap<Integer, Regions> regionals = new LinkedHashMap<>();
    /**
     * Unlike regionals, this map is replaced whole by setQuality, so a map taken earlier from
     * getQuality goes stale.
     */
    private LinkedHashMap<Integer, String> quality = new LinkedHashMap<>();
    // Epoch milliseconds.
    private long valit_time;
    /**
     * Sent as ads_number in ad events; 0 until setAdsNumber is called.
     */
    private int adsNumber;
    // The chosen region id as a string, "0" when not determined.
    private String iReg = "0";

    public static SettingsData getInstance() {
        return instance;
    }

    public LinkedHashMap<Integer, Regions> getRegionals() {
        return regionals;
    }

    public void setRegionals(List<Regions> list) {
        regionals.clear();
        // Kept in list order; a repeated id keeps its first place but takes the later region.
        for (Regions r : list) regionals.put(r.getId(), r);
    }

    public LinkedHashMap<Integer, String> getQuality() {
        return quality;
    }

    public void setQuality(LinkedHashMap<Integer, String> quality) {
        this.quality = quality;
    }

    public long getValit_time() {
        return valit_time;
    }

    public void setValit_time(long valit_time) {
        this.valit_time = valit_time;
    }

    public int getAdsNumber() {
        return adsNumber;
    }

    public void setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
    }

    public String getiReg() {
        return iReg;
    }

    public void setiReg(String iReg) {
        this.iReg = iReg;
    }
}
