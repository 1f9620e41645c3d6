/*
 * Builds a GeoInfo from the geo and country of a LiveStreamInfo, turning null values into empty
 * strings.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo

internal object GeoInfoMapper {

    @JvmStatic
    fun mapToGeInfo(liveStreamInfo: LiveStreamInfo) =
        liveStreamInfo.run {
            GeoInfo(liveStreamInfo.geo.orEmpty(), liveStreamInfo.country.orEmpty())
        }
}
