/*
 * Holds the restriction endpoint settings: two URLs and a refresh period.
 */
package ru.welsavia.channelone.tv1player.api.model

data class RestrictionsApiInfo(
    val restrictionsApiUrl: String,
    val restrictionsReplacementUrl: String,
    val restrictionsRefreshPeriod: Long
) {
    /**
     * Both URLs must be non-empty; the refresh period is not checked.
     */
    val isValid: Boolean
        get() = restrictionsApiUrl.isNotEmpty() && restrictionsReplacementUrl.isNotEmpty()
}
