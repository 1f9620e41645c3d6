/*
 * IllegalArgumentException subtype that forwards its message string to the parent constructor.
 */
package ru.welsavia.channelone.tv1player.exceptions

class StreamFormatInfoException(case: String) : IllegalArgumentException(case)
