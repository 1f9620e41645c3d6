/*
 * Converts the restrictions API answer into RestrictionData for the player. Each API model becomes
 * a Restriction with timestamps scaled from seconds to milliseconds, null list entries dropped,
 * and a null broadcastingAllowed read as false. A null model becomes the empty restriction, and a
 * null result gives an empty list.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.RestrictionApiModel
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData

internal object RestrictionDataMapper {

    /**
     * Used for any timestamp the API omits, including serverTs when the whole result is null.
     */
    private const val NOT_VALID_TIME_STAMP = -1L

    @JvmStatic
    fun mapApiResultToRestriction(restrictionApiResult: RestrictionsResult?): RestrictionData {
        return RestrictionData(
            restrictions = mapRestrictions(restrictionApiResult),
            // seconds from the API are converted to milliseconds
            serverTs = restrictionApiResult?.currentTs?.let { (it * 1000).toLong() } ?: NOT_VALID_TIME_STAMP
        )
    }

    /**
     * A beginTs of 90 becomes 90000 milliseconds, and a missing beginTs or endTs becomes -1.
     */
    private fun mapRestriction(restrictionApiModel: RestrictionApiModel?): Restriction {
        return restrictionApiModel?.let {
            restrictionApiModel.run {
                Restriction(
                    beginTs = beginTs?.let { (it * 1000).toLong() } ?: NOT_VALID_TIME_STAMP,
                    endTs = endTs?.let { (it * 1000).toLong() } ?: NOT_VALID_TIME_STAMP,
                    allowedCountries = normalizeStringList(allowedCountries),
                    allowedGeo = normalizeStringList(allowedGeo),
                    forbiddenCountries = normalizeStringList(forbiddenCountries),
                    forbiddenGeo = normalizeStringList(forbiddenGeo),
                    broadcastingAllowed = broadcastingAllowed ?: false
                )
            }
        } ?: Restriction.createEmptyRestriction()
    }

    /**
     * A null result or null model list gives an empty list. Null models still add an entry, as
     * empty restrictions, so positions match the API list.
     */
    private fun mapRestrictions(restrictionApiResult: RestrictionsResult?): MutableList<Restriction> {
        val restrictions = mutableListOf<Restriction>()

        restrictionApiResult?.restrictionApiModels?.forEach { restrictionApiModel ->
            restrictions.add(mapRestriction(restrictionApiModel))
        }

        return restrictions
    }

    /**
     * A null list gives an empty list, and null items are skipped.
     */
    private fun normalizeStringList(list: List<String?>?): MutableList<String> {
        val normalizedList = mutableListOf<String>()
        list?.forEach { item ->
            item?.let { normalizedList.add(it) }
        }
        return normalizedList
    }
}
