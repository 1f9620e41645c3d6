/*
 * Stands in for the player library's servers (ru.welsavia.channelone.tv1player and the ad module),
 * which can't be had here. Paths, each answered as the library's api/model classes read it:
 *   GET /player/config        the remote config, JsonRpcResult<Config<RemoteConfig>>, api_version
 *                             1.0 (?api_version=V gives another); every URL in it points back at
 *                             this server. ?dead=1 and ?restricted=1 are passed on to the stream
 *                             list and the restrictions schedule.
 *   GET /player/session       the live session {"s": token}, a new token each request
 *   GET /player/streams       the live stream list (CHANNEL_ONE items) with the viewer's country;
 *                             the player adds the session token to each URL. ?dead=1 lists a
 *                             stream that is not there (404) first.
 *   GET /player/ads           the live ad config: pre-roll (wrapper), mid-roll (inline), pause-roll
 *                             (empty)
 *   GET /player/vast/inline   one inline VAST ad whose media file is the HLS stream on this server
 *   GET /player/vast/wrapper  a VAST wrapper leading to /player/vast/inline
 *   GET /player/vast/empty    a VAST document with no ad
 *   GET /player/restrictions  the restrictions schedule at the server's time: a ban for the
 *                             viewer's country from an hour ahead, or (?active=1) from an hour ago
 *   GET /player/injections    the ad-injection schedule: one break ten minutes ahead
 *   GET /player/stats/EVENT   statistics pings from the tracking templates: answered 204
 *   GET /player/track/EVENT   VAST tracking pings of the ads: answered 204
 * StubServer records every request, so a run can list the pings. Times and tokens are made per
 * request from the server's clock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class PlayerEndpoints {

    /** The viewer's country as the stream list reports it; the restrictions ban it. */
    static final String COUNTRY = "RU";

    /** The event keys of RemoteConfig.tracking.events (api/model/Events.kt). */
    private static final String[] EVENTS = {
            "adserror", "advert_click", "client_ad_block_end", "client_ad_block_skip", "client_creative_end",
            "client_creative_request", "content_end", "error", "heartbeat", "heartbeat_tns", "init_end",
            "pause_end", "client_creative_start", "client_blackout_start", "first_play_or_ad"};

    /** The VAST Linear tracking events the ad module sends. */
    private static final String[] VAST_EVENTS = {
            "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "closeLinear",
            "mute", "unmute", "pause", "resume"};

    static void register(StubServer server) {
        server.route("/player/", PlayerEndpoints::serve);
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
        String base = base(exchange);
        if (path.startsWith("/player/stats/") || path.startsWith("/player/track/")) {
            StubServer.send(exchange, 204, "text/plain", new byte[0]);
            return;
        }
        switch (path) {
            case "/player/config":
                StubServer.sendJson(exchange, config(base, query).toString());
                break;
            case "/player/session":
                JsonObject session = new JsonObject();
                session.addProperty("s", UUID.randomUUID().toString());
                StubServer.sendJson(exchange, session.toString());
                break;
            case "/player/streams":
                StubServer.sendJson(exchange, streams(base, "1".equals(query.get("dead"))).toString());
                break;
            case "/player/ads":
                JsonObject ads = new JsonObject();
                ads.addProperty("preRollUrl", base + "player/vast/wrapper");
                ads.addProperty("midRollUrl", base + "player/vast/inline");
                ads.addProperty("pauseRollUrl", base + "player/vast/empty");
                StubServer.sendJson(exchange, ads.toString());
                break;
            case "/player/vast/inline":
                sendXml(exchange, inline(base));
                break;
            case "/player/vast/wrapper":
                sendXml(exchange, "<VAST version=\"3.0\"><Ad id=\"stub-wrapper\"><Wrapper><AdSystem>stub</AdSystem>"
                        + "<VASTAdTagURI><![CDATA[" + base + "player/vast/inline]]></VASTAdTagURI>"
                        + "<Impression>" + base + "player/track/wrapper-impression</Impression>"
                        + "<Creatives><Creative><Linear><TrackingEvents>"
                        + "<Tracking event=\"start\">" + base + "player/track/wrapper-start</Tracking>"
                        + "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>");
                break;
            case "/player/vast/empty":
                sendXml(exchange, "<VAST version=\"3.0\"/>");
                break;
            case "/player/restrictions":
                StubServer.sendJson(exchange, restrictions("1".equals(query.get("active"))).toString());
                break;
            case "/player/injections":
                long now = System.currentTimeMillis() / 1000;
                JsonObject injection = new JsonObject();
                injection.addProperty("begin_ts", now + 600);
                injection.addProperty("end_ts", now + 630);
                JsonArray injections = new JsonArray();
                injections.add(injection);
                JsonObject schedule = new JsonObject();
                schedule.add("ad_injections", injections);
                StubServer.sendJson(exchange, schedule.toString());
                break;
            default:
                StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject config(String base, Map<String, String> query) {
        JsonObject config = new JsonObject();
        config.addProperty("api_version", query.getOrDefault("api_version", "1.0"));
        config.addProperty("player_title", "Stub live channel");
        config.addProperty("streams_api_url", base + "player/streams" + ("1".equals(query.get("dead")) ? "?dead=1" : ""));
        config.addProperty("ads_api_url", base + "player/ads");
        config.addProperty("hls_session_url", base + "player/session");
        config.addProperty("streams_api_format", "CHANNEL_ONE");
        config.addProperty("pauseroll_delay_sec", 5);
        config.addProperty("enable_ad_injections", true);
        config.addProperty("ad_injections_url", base + "player/injections");
        config.addProperty("ad_injections_refresh_sec", 30);
        config.addProperty("auto_playback_after_resume", true);
        config.addProperty("connect_timeout_sec", 10);
        config.addProperty("read_timeout_sec", 15);
        config.addProperty("ad_send_cookies", false);
        config.addProperty("net_useragent", "StubPlayer/1.0");
        config.addProperty("show_debug_info", false);
        JsonArray srcOrder = new JsonArray();
        srcOrder.add("hls");
        config.add("src_order", srcOrder);
        config.addProperty("one_url_play_tries", 1);
        config.addProperty("restrictions_api_url", base + "player/restrictions" + ("1".equals(query.get("restricted")) ? "?active=1" : ""));
        config.addProperty("restrictions_replacement_url", base + "hls/v1/live.m3u8");
        config.addProperty("restrictions_period_sec", 1);

        JsonObject events = new JsonObject();
        for (String event : EVENTS) {
            JsonArray urls = new JsonArray();
            urls.add(base + "player/stats/" + event + "?name={{EVENT_NAME}}&sid={{SID}}&ts={{EVENT_TS}}&ad={{AD_POSITION}}&err={{ERROR_TITLE}}");
            events.add(event, urls);
        }
        JsonObject tracking = new JsonObject();
        tracking.add("events", events);
        tracking.addProperty("heartbeat_period_sec", 10);
        tracking.addProperty("heartbeat_tns_period_sec", 60);
        config.add("tracking", tracking);

        JsonObject wrapper = new JsonObject();
        wrapper.add("config", config);
        JsonObject result = new JsonObject();
        result.addProperty("jsonrpc", "2.0");
        result.addProperty("id", 1);
        result.add("result", wrapper);
        return result;
    }

    private static JsonObject streams(String base, boolean dead) {
        JsonArray items = new JsonArray();
        if (dead) items.add(item(base + "hls/gone/master.m3u8"));
        items.add(item(base + "hls/master_live.m3u8"));
        JsonObject list = new JsonObject();
        list.addProperty("country", COUNTRY);
        list.addProperty("geo", "MOW");
        list.add("items", items);
        return list;
    }

    private static JsonObject item(String hls) {
        JsonObject item = new JsonObject();
        item.addProperty("video/x-hls-live", hls);
        return item;
    }

    private static JsonObject restrictions(boolean active) {
        // The library reads these times as Float, which at today's epoch seconds is exact to about
        // two minutes only: the bounds keep an hour from now.
        long now = System.currentTimeMillis() / 1000;
        JsonObject restriction = new JsonObject();
        restriction.addProperty("begin_ts", active ? now - 3600 : now + 3600);
        restriction.addProperty("end_ts", now + 7200);
        JsonArray forbidden = new JsonArray();
        forbidden.add(COUNTRY);
        restriction.add("forbidden_countries", forbidden);
        restriction.addProperty("broadcasting_allowed", true);
        JsonArray list = new JsonArray();
        list.add(restriction);
        JsonObject result = new JsonObject();
        result.addProperty("current_ts", now);
        result.add("restrictions", list);
        return result;
    }

    private static String inline(String base) {
        StringBuilder tracking = new StringBuilder();
        for (String event : VAST_EVENTS) {
            tracking.append("<Tracking event=\"").append(event).append("\">")
                    .append(base).append("player/track/").append(event).append("</Tracking>");
        }
        return "<VAST version=\"3.0\"><Ad id=\"stub-inline\"><InLine><AdSystem>stub</AdSystem><AdTitle>Stub ad</AdTitle>"
                + "<Impression><![CDATA[" + base + "player/track/impression]]></Impression>"
                + "<Error><![CDATA[" + base + "player/track/error]]></Error>"
                + "<Creatives><Creative><Linear><Duration>00:00:06</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + base + "player/landing</ClickThrough>"
                + "<ClickTracking>" + base + "player/track/click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"streaming\" type=\"application/x-mpegURL\" bitrate=\"96\">"
                + base + "hls/master_index.m3u8</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static void sendXml(HttpExchange exchange, String xml) throws IOException {
        StubServer.send(exchange, 200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }
}
