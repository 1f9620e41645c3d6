/*
 * Stands in for the app's own server (com.valsarex.limeiptv), which can't be had here: its ad
 * settings, as the app's HttpRequest.loadAdsSettings reads them.
 *   GET /api/ads    the pre-roll entries in the order they are preloaded, the identities shown
 *                   for live and archive in order, the ad timers, banners and exit full-screen.
 * The IMA entries' ad tags point at this server; the IMA stand-in does not fetch them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class AdsEndpoints {

    static void register(StubServer server) {
        server.route("/api/ads", AdsEndpoints::ads);
    }

    private static JsonObject entry(int id, String url, int isOnl, int isArh, String typeSdk, String typeIdentity, boolean enableCache) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("url", url);
        entry.addProperty("is_onl", isOnl);
        entry.addProperty("is_arh", isArh);
        entry.addProperty("type_sdk", typeSdk);
        entry.addProperty("type_identity", typeIdentity);
        entry.addProperty("type_block", 1);
        entry.addProperty("type_device", 0);
        entry.addProperty("orientation", 0);
        entry.addProperty("code", typeIdentity);
        entry.addProperty("enable_cache", enableCache);
        entry.addProperty("window", 0);
        return entry;
    }

    private static JsonArray list(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) array.add(value);
        return array;
    }

    private static void ads(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        JsonObject ads = new JsonObject();
        ads.addProperty("show_ads", true);
        ads.addProperty("preroll_timer", 300);
        ads.addProperty("preroll_clicks", 3);
        ads.addProperty("interstitial_timer", 60);
        ads.addProperty("preload_timer", 15);
        ads.addProperty("preload_count", 3);
        ads.addProperty("preload_block_timeout", 180);
        ads.addProperty("yandex_min_api", 21);
        ads.addProperty("skip_first", false);
        ads.addProperty("pause_ad", true);
        ads.addProperty("pause_ad_skip_first", false);
        ads.addProperty("pause_ad_timeout", 5 * 60 * 1000);

        JsonArray entries = new JsonArray();
        entries.add(entry(1, base + "vast/preroll.xml?ua={UA}&ip={IP}&gaid={GAID}&w={player.widht}&h={player.height}",
                1, 1, "ima", "hyperaudience", true));
        entries.add(entry(2, null, 1, 1, "yandex", "yandex", true));
        entries.add(entry(3, null, 1, 0, "mytarget", "mytarget", true));
        entries.add(entry(4, base + "vast/pause.xml", 0, 1, "ima-device", "ima_device", false));
        ads.add("ads", entries);
        ads.add("online", list("hyperaudience", "yandex", "mytarget"));
        ads.add("archive", list("ima_device", "yandex"));

        ads.addProperty("banner_port_admob", 1);
        ads.addProperty("banner_land_admob", 1);
        ads.addProperty("banner_port_yandex", 0);
        ads.addProperty("banner_land_yandex", 0);
        ads.addProperty("banner_padding_port", false);
        ads.addProperty("banner_padding_land", true);
        ads.addProperty("apd_exit_fls", false);
        ads.addProperty("apd_exit_fls_time", 30);
        StubServer.sendJson(exchange, ads.toString());
    }
}
