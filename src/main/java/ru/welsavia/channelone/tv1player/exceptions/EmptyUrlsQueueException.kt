/*
 * IllegalArgumentException subtype; LiveStreamInfoResolver throws it when no stream sources
 * remain.
 */
package ru.welsavia.channelone.tv1player.exceptions

class EmptyUrlsQueueException(case: String) : IllegalArgumentException(case)
