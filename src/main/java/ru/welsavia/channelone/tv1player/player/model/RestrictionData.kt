/*
 * Pairs the restriction list with the server time it came with; the empty instance has no
 * restrictions and a -1 timestamp.
 */
package ru.welsavia.channelone.tv1player.player.model

/**
 * The restrictions schedule with the server time (milliseconds) at which it was fetched.
 */
data class RestrictionData(
    val restrictions: MutableList<Restriction>,
    val serverTs: Long
) {
    val isEmptyRestriction: Boolean
        get() = restrictions.isEmpty()

    /**
     * Returns the server time of the fetch, not a running clock.
     */
    val currentTimestamp: Long
        get() = serverTs

    companion object {
        private const val NOT_VALID_TIME_STAMP = -1L

        fun createEmptyRestrictionData() = RestrictionData(mutableListOf(), NOT_VALID_TIME_STAMP)
    }
}
