/*
 * Holds one eagerly created shared enabled flag and time value. time stays null until the first
 * setTime. After that the same AtomicInteger is updated in place, so a reference taken from
 * getTime sees later values.
 */
package com.valsarex.limeiptv.Advertising;

import java.util.concurrent.atomic.AtomicInteger;

public class ApdExitFls {

    private static final ApdExitFls ourInstance = new ApdExitFls();

    private boolean enabled = false;
    private AtomicInteger time = null;

    private ApdExitFls() {
    }

    public static ApdExitFls getInstance() {
        return ourInstance;
    }

    public AtomicInteger getTime() {
        return time;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTime(int newTime) {
        if (time == null) {
            time = new AtomicInteger(newTime);
        } else {
            time.set(newTime);
        }
    }
}
