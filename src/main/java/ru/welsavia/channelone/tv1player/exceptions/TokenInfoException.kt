/*
 * IllegalArgumentException subtype whose only content is the message handed to its constructor.
 */
package ru.welsavia.channelone.tv1player.exceptions

class TokenInfoException(case: String) : IllegalArgumentException(case)
