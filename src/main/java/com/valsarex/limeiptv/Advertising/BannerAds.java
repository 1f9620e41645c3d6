/*
 * Shared store for banner settings. It keeps integer values for AdMob and Yandex in portrait and
 * landscape, plus one padding flag for each orientation. The values are only stored and returned,
 * and they stay 0 or false until set.
 */
package com.valsarex.limeiptv.Advertising;

public class BannerAds {

    private static BannerAds instance = null;

    private int portAdMobs;
    private int landAdMobs;
    private int portYandex;
    private int landYandex;

    private boolean paddingLand;
    private boolean paddingPort;

    /**
     * Created on the first call and reused by every later caller.
     */
    public static BannerAds getInstance() {
        if (null == instance) {
            instance = new BannerAds();
        }
        return instance;
    }

    public int getLandAdMobs() {
        return landAdMobs;
    }

    public int getLandYandex() {
        return landYandex;
    }

    public boolean getPaddingLand() {
        return paddingLand;
    }

    public boolean getPaddingPort() {
        return paddingPort;
    }

    public int getPortAdMobs() {
        return portAdMobs;
    }

    public int getPortYandex() {
        return portYandex;
    }

    public void setLandAdMobs(int landAdMobs) {
        this.landAdMobs = landAdMobs;
    }

    public void setLandYandex(int landYandex) {
        this.landYandex = landYandex;
    }

    public void setPaddingLand(boolean paddingLand) {
        this.paddingLand = paddingLand;
    }

    public void setPaddingPort(boolean paddingPort) {
        this.paddingPort = paddingPort;
    }

    public void setPortAdMobs(int portAdMobs) {
        this.portAdMobs = portAdMobs;
    }

    public void setPortYandex(int portYandex) {
        this.portYandex = portYandex;
    }
}
