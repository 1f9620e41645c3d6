/*
 * Immutable rule saying whether broadcasting is allowed during a time window, narrowed by allowed
 * and forbidden country and geo lists.
 */
package ru.welsavia.channelone.tv1player.player.model

/**
 * One broadcasting restriction, in force strictly between beginTs and endTs (milliseconds).
 */
data class Restriction(
    val beginTs: Long,
    val endTs: Long,
    val allowedCountries: List<String>,
    val allowedGeo: List<String>,
    val forbiddenCountries: List<String>,
    val forbiddenGeo: List<String>,
    val broadcastingAllowed: Boolean
) {
    companion object {
        /**
         * Using -1 for both ends leaves an empty window, since no time lies strictly between -1
         * and -1.
         */
        private const val NOT_VALID_TIME_STAMP = -1L

        /**
         * A restriction with no time span, so it is never in force.
         */
        fun createEmptyRestriction() = Restriction(
            beginTs = NOT_VALID_TIME_STAMP,
            endTs = NOT_VALID_TIME_STAMP,
            allowedCountries = emptyList(),
            allowedGeo = emptyList(),
            forbiddenCountries = emptyList(),
            forbiddenGeo = emptyList(),
            broadcastingAllowed = true
        )
    }
}
