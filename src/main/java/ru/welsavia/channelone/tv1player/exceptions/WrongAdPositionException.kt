/*
 * CustomException subtype that forwards the given message string to its parent constructor.
 */
package ru.welsavia.channelone.tv1player.exceptions

class WrongAdPositionException(case: String) : CustomException(case)
