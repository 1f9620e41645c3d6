/*
 * Selects how the stream list answer is to be read.
 */
package ru.welsavia.channelone.tv1player.api.model

/**
 * Layout of the stream list answer: CHANNEL_ONE lists items per source, CTC lists urls per format.
 */
enum class ApiFormat {
    CHANNEL_ONE,
    CTC
}
