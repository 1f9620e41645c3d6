/*
 * IllegalArgumentException subtype that passes its message string straight to its parent.
 */
package ru.welsavia.channelone.tv1player.exceptions

class AdConfigFetchException(case: String) : IllegalArgumentException(case)
