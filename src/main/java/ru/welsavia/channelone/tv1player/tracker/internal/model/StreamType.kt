/*
 * Supplies the WAS_BLACKOUTED value: "0" main video, "1" blackout.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

enum class StreamType(val value: String) {

    MAIN_VIDEO("0"),
    BLACKOUT("1")

}
