/*
 * Wraps each non-empty URL string in a SourceInfo tagged with the matching VideoType, using one
 * function per type. Each function returns a new mutable list. Empty strings, such as those
 * LiveInfoStreamMapper produces for missing entries, are dropped.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType

internal object StreamDataMapper {

    fun mapHlsUrls(hlsUrls: MutableList<String>): MutableList<SourceInfo> {
        return hlsUrls.filter { it.isNotEmpty() }.map {
            SourceInfo(VideoType.HLS, it)
        }.toMutableList()
    }

    fun mapMpdUrls(mpdUrls: MutableList<String>): MutableList<SourceInfo> {
        return mpdUrls.filter { it.isNotEmpty() }.map {
            SourceInfo(VideoType.MPD, it)
        }.toMutableList()
    }

    fun mapMpdpUrls(mpdpUrls: MutableList<String>): MutableList<SourceInfo> {
        return mpdpUrls.filter { it.isNotEmpty() }.map {
            SourceInfo(VideoType.MPDP, it)
        }.toMutableList()
    }
}
