/*
 * Runs two repeating heartbeat loops on one Android Handler, one calling the statistic tracker's
 * heartbeat and the other its TNS heartbeat. Each task runs as soon as it is posted and then posts
 * itself again after its own interval, but only while a tracker exists. The start methods post a
 * task only when its flag is clear and store whether the post succeeded. The stop methods remove
 * pending runs and clear the flag, so a later start begins a fresh loop.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import ru.welsavia.channelone.tv1player.util.Loggi

class HeartbeatTracker @JvmOverloads constructor(
    private val vitrinaStatisticTracker: VitrinaStatisticTracker? = null
) {

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this class must
     * be built on a thread with a Looper, and every heartbeat runs on that thread.
     */
    private val heartbeatHandler: Handler = Handler()

    /**
     * The interval is read when the task runs, not when it is built, so declaring the interval
     * fields further down is fine. With no tracker, the task does nothing and does not reschedule.
     */
    private val heartbeatTask = object : Runnable {

        override fun run() {
            if (vitrinaStatisticTracker != null) {
                vitrinaStatisticTracker.heartbeat()
                heartbeatHandler.postDelayed(this, heartbeatInterval)
            }
        }
    }

    private val heartbeatTnsTask = object : Runnable {

        override fun run() {
            if (vitrinaStatisticTracker != null) {
                vitrinaStatisticTracker.heartbeatTns()
                heartbeatHandler.postDelayed(this, heartbeatTnsInterval)
            }
        }
    }

    /**
     * These flags keep a second start from posting a duplicate task, which would double the
     * heartbeat rate.
     */
    private var isHeartbeatTrackerStarted: Boolean = false
    private var isTnsHeartbeatTrackerStarted: Boolean = false

    // A period of -1 or a missing tracker falls back to the default interval
    private val heartbeatInterval: Long = if (vitrinaStatisticTracker?.trackingInfo?.heartbeatPeriodMs != -1L &&
        vitrinaStatisticTracker != null && vitrinaStatisticTracker.trackingInfo != null
    ) {
        vitrinaStatisticTracker.trackingInfo?.heartbeatPeriodMs!!
    } else {
        DEFAULT_HEARTBEAT_INTERVAL
    }
    /**
     * This is chosen apart from the main interval, so a TNS period of 60000 gives a TNS heartbeat
     * every 60 s while a period of -1 leaves the main heartbeat at 30 s.
     */
    private val heartbeatTnsInterval: Long =
        if (
            vitrinaStatisticTracker?.trackingInfo?.heartbeatTnsPeriodMs != -1L &&
            vitrinaStatisticTracker != null &&
            vitrinaStatisticTracker.trackingInfo != null
        ) {
            vitrinaStatisticTracker.trackingInfo?.heartbeatTnsPeriodMs!!
        } else {
            DEFAULT_HEARTBEAT_INTERVAL
        }

    fun startHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to start heartbeat")
        if (!isHeartbeatTrackerStarted) {
            // post returns false when the looper is exiting; the flag then stays false, so a later
            // call tries again.
            isHeartbeatTrackerStarted =
                heartbeatHandler.post(heartbeatTask)
        }
    }

    fun startHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to start heartbeat tns")
        if (!isTnsHeartbeatTrackerStarted) {
            isTnsHeartbeatTrackerStarted =
                heartbeatHandler.post(heartbeatTnsTask)
        }
    }

    fun stopHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to stop heartbeat")
        // With nothing scheduled, this only clears the flag.
        heartbeatHandler.removeCallbacks(heartbeatTask)
        isHeartbeatTrackerStarted = false
    }

    fun stopHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to stop heartbeat tns")
        heartbeatHandler.removeCallbacks(heartbeatTnsTask)
        isTnsHeartbeatTrackerStarted = false
    }

    fun stopHeartbeats() {
        stopHeartbeat()
        stopHeartbeatTns()
    }

    companion object {
        /**
         * The default interval is 30000 ms, or 30 s.
         */
        const val DEFAULT_HEARTBEAT_INTERVAL = 30000L
        const val HEARTBEAT_TAG = "HEARTBEAT"
        const val HEARTBEAT_TNS_TAG = "HEARTBEAT_TNS"
    }
}
