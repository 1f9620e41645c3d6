package ru.welsavia.channelone.tv1player.exceptions

/**
 * Checked base for the player's own errors; open so that specific errors can extend it.
 */
open class CustomException(case: String) : Exception(case)
