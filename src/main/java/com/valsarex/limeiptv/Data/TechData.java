/*
 * Process-wide device data. The client IP is set from outside, and the advertising id is asked of
 * AdvertisingIdHelper on each call rather than kept here.
 */
package com.valsarex.limeiptv.Data;

import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper;

/**
 * Device data for ad URLs: the client IP as the server saw it (from the settings) and the
 * advertising id (null until the id lookup has finished).
 */
public class TechData {

    private static final TechData instance = new TechData();

    /**
     * Null until setClientIp is called.
     */
    private String clientIp;

    public static TechData getInstance() {
        return instance;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getAdvertisingID() {
        return AdvertisingIdHelper.getInstance().getAdvertisingId();
    }
}
