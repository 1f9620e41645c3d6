/*
 * Builds a queue of playable sources from a live stream description, grouped by format in
 * srcOrder's order, and hands out its head so each source is retried a set number of times before
 * the next one is used. The queue is filled once at construction. getActualStreamData throws on an
 * empty queue, so callers check isUrlsQueueEmpty first. The ad roll getters only expose
 * liveStreamInfo's lists.
 */
package ru.welsavia.channelone.tv1player.player

import java.util.LinkedList

import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.player.model.mapper.StreamDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi

internal class LiveStreamInfoResolver @JvmOverloads constructor(
    private val liveStreamInfo: LiveStreamInfo,
    private val srcOrder: List<VideoType>,
    private val maxTriesForOneUrl: Int = DefaultValues.DEFAULT_URL_MAX_TRIES
) {
    private val urlsQueue: LinkedList<SourceInfo> = createStreamUrlsQueue()
    private var currentStreamDataRuns: Int = 1

    val midRollUrls: List<String>?
        get() = liveStreamInfo.midRollUrl

    val pauseRollUrls: List<String>?
        get() = liveStreamInfo.pauseRollUrl

    val preRollUrls: List<String>?
        get() = liveStreamInfo.preRollUrl

    private fun createStreamUrlsQueue(): LinkedList<SourceInfo> {
        return LinkedList<SourceInfo>().apply {
            // Formats are added in srcOrder's order, and a type listed twice adds its URLs twice.
            srcOrder.forEach { videoType ->
                when (videoType) {
                    VideoType.MPDP -> addAll(StreamDataMapper.mapMpdpUrls(liveStreamInfo.liveMpdpStreamPlaylist))
                    VideoType.MPD -> addAll(StreamDataMapper.mapMpdUrls(liveStreamInfo.liveMpdStreamPlaylist))
                    VideoType.HLS -> addAll(StreamDataMapper.mapHlsUrls(liveStreamInfo.liveHlsStreamPlaylist))
                    else -> Loggi.w("Unsupported streaming format")
                }
            }
            Loggi.w(toString())
        }
    }

    /**
     * Returns false on an empty queue, and true only if the next source to be handed out is MPDP.
     */
    fun isNeedDrmInfo(): Boolean {
        return urlsQueue.peek()?.let { urlData ->
            return urlData.videoType == VideoType.MPDP
        } ?: false
    }

    fun getActualStreamData(): SourceInfo {
        if (isUrlsQueueEmpty()) throw EmptyUrlsQueueException("Stream error - urls queue is empty")

        // With a limit of 3, the counter goes from 1 to 2 to 3 over two peeks, and the third call
        // resets it and polls. Each source is therefore returned three times and dropped on the
        // last. A limit of 1 or less polls on every call.
        if (currentStreamDataRuns < maxTriesForOneUrl) {
            currentStreamDataRuns++
            return urlsQueue.peek()!!.also {
                Loggi.d("Current live stream data is : $it")
            }
        }

        currentStreamDataRuns = 1

        return urlsQueue.poll()!!.also {
            Loggi.d("Current live stream data is : $it")
        }
    }

    fun isUrlsQueueEmpty(): Boolean = urlsQueue.isEmpty()
}
