/*
 * Holds one playlist channel and loads its guide on demand. Each load method sets its state to
 * LOADING, fetches on HttpRequest's executor, stores the list, sets LOADED or ERROR, then posts
 * the channel id on TelecastBus. Listeners read the state and the list through the getters.
 * getOnlineTeleprogramm searches whichever guide has been loaded.
 */
package com.valsarex.limeiptv.Data;

import android.util.Log;

import com.valsarex.limeiptv.Data.Teleprogramm.TelecastBus;
import com.valsarex.limeiptv.Data.Teleprogramm.TeleprogrammItem;
import com.valsarex.limeiptv.HttpsConnects.HttpRequest;
import com.valsarex.limeiptv.VideoViewFolder.TelecastSwitch.DateClass;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel of the playlist, read from the playlist JSON under the field names below, plus the
 * state of its programme guide.
 */
public class Channel {

    public enum State { NOT_TRIED, LOADING, LOADED, ERROR }

    // Days of guide that loadTeleprogramm fetches, relative to today: the archive and tomorrow.
    private static final int FIRST_DAY = -3;
    private static final int LAST_DAY = 1;

    private long id;
    private String name_ru;
    private String url;
    private String url_sound;
    private String url_archive;
    private String url_image;
    private List<String> packs_name;
    // 1 available, 0 locked (not in the user's packs).
    private int available;
    private boolean promo;
    private boolean foreing;
    private boolean epg;
    // The programme on air when the playlist was made: begin and end epoch seconds and the title.
    private String[] current_teleprogram;

    /**
     * transient keeps the guide state out of serialization; volatile because the background loads
     * write these fields and other threads read them.
     */
    private transient volatile State todayState = State.NOT_TRIED;
    private transient volatile State allDaysState = State.NOT_TRIED;
    private transient volatile List<TeleprogrammItem> todayTeleprogramm;
    private transient volatile List<TeleprogrammItem> teleprogramms;

    public long getId() {
        return id;
    }

    public String getName_ru() {
        return name_ru;
    }

    public String getUrl() {
        return url;
    }

    /** The audio-only stream, "" when the channel has none. */
    public String getSoundPath() {
        return url_sound == null ? "" : url_sound;
    }

    /** The archive stream, to be asked with the programme's begin and end. */
    public String getUrl_archive() {
        return url_archive;
    }

    public String getUrl_image() {
        return url_image;
    }

    public List<String> getPacks_name() {
        // Returns a new empty list on each call when the field is missing, so changes made to it
        // are not kept.
        return packs_name == null ? new ArrayList<String>() : packs_name;
    }

    public int getAvailable() {
        return available;
    }

    public boolean isPromo() {
        return promo;
    }

    public boolean isForeing() {
        return foreing;
    }

    public boolean hasEpg() {
        return epg;
    }

    public String[] getCurrent_teleprogram() {
        return current_teleprogram;
    }

    public State getTodayState() {
        return todayState;
    }

    public State getAllDaysState() {
        return allDaysState;
    }

    public List<TeleprogrammItem> getTodayTeleprogramm() {
        return todayTeleprogramm;
    }

    public List<TeleprogrammItem> getTeleprogramms() {
        return teleprogramms;
    }

    /** The programme on air now, from the loaded guide, or null. */
    public TeleprogrammItem getOnlineTeleprogramm() {
        long now = DateClass.getMoscowTime().getTimeInMillis() / 1000;
        // The all-days guide is preferred; today's guide is the fallback until the all-days one
        // loads.
        List<TeleprogrammItem> items = teleprogramms != null ? teleprogramms : todayTeleprogramm;
        if (items == null) return null;
        for (TeleprogrammItem item : items) {
            // Begin is inclusive and end exclusive: with items 1000-2000 and 2000-3000, a now of
            // 2000 matches the second.
            if (item.getBegin() <= now && now < item.getEnd()) return item;
        }
        return null;
    }

    /** Loads today's guide in the background and announces it (or its failure) on TelecastBus. */
    public void loadTodayTeleprogramm() {
        // Set on the caller's thread before the task runs, so a state check right after this call
        // already sees LOADING.
        todayState = State.LOADING;
        HttpRequest.getInstance().execute(() -> {
            try {
                // The list is written before the state, so a reader that sees LOADED through the
                // volatile state also sees the list.
                todayTeleprogramm = HttpRequest.getInstance().loadTeleprogramm(id, 0);
                todayState = State.LOADED;
            } catch (Exception e) {
                Log.w("Channel", "today's guide of " + id + " not loaded: " + e);
                todayState = State.ERROR;
            }
            // Posted on both success and failure, from the background thread; listeners tell the
            // two apart by todayState.
            TelecastBus.getInstance().todayTelecastLoaded(id);
        });
    }

    /** Loads the guide of all days in the background and announces it on TelecastBus. */
    public void loadTeleprogramm() {
        allDaysState = State.LOADING;
        HttpRequest.getInstance().execute(() -> {
            try {
                List<TeleprogrammItem> items = new ArrayList<>();
                // FIRST_DAY to LAST_DAY gives five requests, days -3 through 1, appended in day
                // order.
                for (int day = FIRST_DAY; day <= LAST_DAY; day++)
                    items.addAll(HttpRequest.getInstance().loadTeleprogramm(id, day));
                // Published only when every day has loaded. A failing day throws before this line,
                // so the previous guide stays and the state becomes ERROR.
                teleprogramms = items;
                allDaysState = State.LOADED;
            } catch (Exception e) {
                Log.w("Channel", "guide of " + id + " not loaded: " + e);
                allDaysState = State.ERROR;
            }
            TelecastBus.getInstance().telecastUpdated(id);
        });
    }
}
