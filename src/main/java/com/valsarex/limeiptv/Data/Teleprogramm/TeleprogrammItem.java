/*
 * Programme value read from JSON, with a display string built from begin and end through DateClass
 * on first use and rebuilt by updateTimeText.
 */
package com.valsarex.limeiptv.Data.Teleprogramm;

import com.valsarex.limeiptv.VideoViewFolder.TelecastSwitch.DateClass;

import java.util.Calendar;

/**
 * One programme of the guide, read from JSON {"begin": s, "end": s, "title": "..."}. Begin and
 * end are epoch seconds.
 */
public class TeleprogrammItem {

    private long begin;
    private long end;
    private String title;
    // "HH:mm - HH:mm" in the chosen time (local or Moscow); made by updateTimeText.
    private transient String timeText;

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public String getTimeText() {
        // Built on first use only; after a time zone change, updateTimeText must be called for the
        // new time to show.
        if (timeText == null) updateTimeText();
        return timeText;
    }

    /** Remakes the time text, e.g. after the time zone choice changed. */
    public void updateTimeText() {
        Calendar calBegin = DateClass.getMoscowTime();
        // Converts seconds to milliseconds: a begin of 3600 becomes 3600000.
        calBegin.setTimeInMillis(begin * 1000);
        Calendar calEnd = DateClass.getMoscowTime();
        calEnd.setTimeInMillis(end * 1000);
        timeText = DateClass.getPeriodFormat(DateClass.addHoursDifference(calBegin), DateClass.addHoursDifference(calEnd));
    }
}
