/*
 * Measures the navigation bar by comparing the usable size of the activity's default display with
 * its real size.
 */
package ru.welsavia.channelone.tv1player.player;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

/**
 * Size of the system navigation bar of an activity's display, in pixels.
 */
public class SystemUiBarSize {

    private final Activity mActivity;

    public SystemUiBarSize(Activity activity) {
        mActivity = activity;
    }

    /**
     * The part of the real display that the app cannot use: the bar's height when it sits at the
     * bottom, its width when it sits at the side (landscape), 0 when there is none.
     */
    public int getNavigationBarHeight() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point usableSize = new Point();
        Point realSize = new Point();
        display.getSize(usableSize);
        display.getRealSize(realSize);
        // Height is checked first: a real size of 1080x2340 with a usable size of 1080x2214 gives
        // 126; the width difference is used only when the heights match.
        if (usableSize.y < realSize.y) {
            return realSize.y - usableSize.y;
        }
        if (usableSize.x < realSize.x) {
            return realSize.x - usableSize.x;
        }
        return 0;
    }
}
