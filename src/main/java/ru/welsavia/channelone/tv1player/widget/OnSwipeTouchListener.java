/*
 * Routes every touch event to a GestureDetector whose listener claims each down event and reports
 * only upward flings through onSwipeTop, which does nothing unless a subclass overrides it.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns an upward fling into onSwipeTop().
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Both are raw pixels, not dp, so the required travel is physically shorter on denser screens.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void onSwipeTop() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture; otherwise the detector would not see the rest of
            // the stream and onFling would never fire.
            return true;
        }

        /**
         * A mostly vertical fling that moves up by more than the distance threshold, fast enough.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float distanceX = e2.getX() - e1.getX();
            float distanceY = e2.getY() - e1.getY();
            // Screen y grows downwards, so an upward move has negative distanceY: a drag from
            // y=800 to y=650 gives -150, past the 100 threshold.
            if (Math.abs(distanceY) > Math.abs(distanceX)
                    && -distanceY > SWIPE_DISTANCE_THRESHOLD
                    && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                onSwipeTop();
                return true;
            }
            // Flings that go down or mostly sideways are not consumed.
            return false;
        }
    }
}
