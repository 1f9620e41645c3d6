/*
 * Shared defaults for ad schedule refresh, the restrictions schedule period in seconds, URL retry
 * count, and connection and read timeouts.
 */
package ru.welsavia.channelone.tv1player.player;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class DefaultValues {

    public static final int DEFAULT_AD_SCHEDULE_REFRESH_PERIOD = 20000;

    public static final long DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD_SEC = 60;

    static final int DEFAULT_URL_MAX_TRIES = 1;

    static final CookieManager DEFAULT_COOKIE_MANAGER;

    static final int DEFAULT_CONNECT_TIMEOUT = 10000;

    static final int DEFAULT_READ_TIMEOUT = 15000;

    static {
        // The shared cookie manager accepts cookies only from the server that set them.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
}
