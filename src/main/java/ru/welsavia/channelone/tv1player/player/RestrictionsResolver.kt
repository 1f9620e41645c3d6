/*
 * Polls a restrictions repository on a timer and switches the player between its main video and a
 * replacement, depending on whether a current restriction applies to the viewer's country. A
 * runnable posted on a Handler starts a background fetch. It then decides from restrictionData as
 * it stands, which the new fetch may not have replaced yet. The runnable reposts itself every
 * refreshPeriod while a repository exists. The start and stop calls share one flag, so the
 * runnable is queued at most once.
 */
package ru.welsavia.channelone.tv1player.player

import android.os.Handler

import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData
import ru.welsavia.channelone.tv1player.player.model.mapper.RestrictionDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

internal class RestrictionsResolver(
    private val restrictionsListener: RestrictionsListener,
    private val refreshPeriod: Long,
    private val restrictionsRepository: RestrictionsRepository?,
    private val geoInfo: GeoInfo
) : RestrictionResolverApi {

    companion object {
        private const val NOT_VALID_TIMESTAMP = -1L
    }

    private var isRestrictionUpdateStarted = false

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the runnable and
     * listener calls run on that thread.
     */
    private val handler = Handler()

    private var streamTimeStamp: Long = NOT_VALID_TIMESTAMP
    /**
     * Written by the fetch thread and read by the handler thread.
     */
    @Volatile
    private var restrictionData: RestrictionData = RestrictionData.createEmptyRestrictionData()

    private val restrictionUpdateSchedule = object : Runnable {
        override fun run() {
            getRestrictionsSchedule()

            when {
                !restrictionData.isEmptyRestriction && streamOrReplacement(restrictionData) == StreamType.REPLACEMENT -> startRestrictionIfNeed()
                else -> stopRestrictionIfNeed()
            }

            // With a null repository the runnable runs once and is never reposted.
            restrictionsRepository?.let {
                handler.postDelayed(this, refreshPeriod)
            }
        }
    }

    override fun startObserveRestrictions() {
        Loggi.w("Try to start restrictions observe.")

        if (!isRestrictionUpdateStarted) {
            handler.post(restrictionUpdateSchedule)
            isRestrictionUpdateStarted = true
        }
    }

    override fun stopObserveRestrictions() {
        Loggi.w("Try to stop restrictions observe.")

        if (isRestrictionUpdateStarted) {
            // Removes only pending posts; a fetch thread already started still writes
            // restrictionData.
            handler.removeCallbacks(restrictionUpdateSchedule)

            isRestrictionUpdateStarted = false
        }
    }

    override fun setStreamTimeStamp(currentTimestamp: Long) {
        streamTimeStamp = currentTimestamp
    }

    /**
     * Bounds are strict and the first match wins: with beginTs 100 and endTs 200, timestamp 150
     * matches but 100 and 200 do not. It uses the fetched data's timestamp, not streamTimeStamp.
     */
    private fun findCurrentRestriction(restrictionData: RestrictionData): Restriction? {
        val currentTimestamp = restrictionData.currentTimestamp

        restrictionData.restrictions.forEach { restriction ->
            if (restriction.beginTs < currentTimestamp && currentTimestamp < restriction.endTs) {
                return restriction
            }
        }

        return null
    }

    private fun getRestrictionsSchedule() {
        restrictionsRepository?.let {
            Thread {
                val restrictionsResult = restrictionsRepository.restrictionsResult
                restrictionData = RestrictionDataMapper.mapApiResultToRestriction(restrictionsResult)
                Loggi.d(restrictionData.toString())
            }.start()
        }
    }

    private fun startRestrictionIfNeed() {
        // Ignored in other states, so a restriction is only applied on a later run that finds the
        // player STARTED.
        if (restrictionsListener.playerState == VideoPlayer.State.STARTED) {
            restrictionsListener.startRestriction()
        }
    }

    private fun stopRestrictionIfNeed() {
        if (restrictionsListener.playerState == VideoPlayer.State.RESTRICTION) {
            restrictionsListener.startMainVideo()
        }
    }

    /**
     * Checks run in order. If broadcasting is disallowed, the result is replacement whatever the
     * countries. If there are no country lists, the result is main video. A country in both lists
     * gets replacement because forbidden is checked first. A country in neither of two non-empty
     * lists also gets replacement. With no current restriction, the result is main video.
     */
    private fun streamOrReplacement(restrictionData: RestrictionData): StreamType {
        return findCurrentRestriction(restrictionData)?.let { restriction ->
            val isEmptyCountryLimit =
                restriction.allowedCountries.isEmpty() && restriction.forbiddenCountries.isEmpty()
            val isInForbidden = restriction.forbiddenCountries.contains(geoInfo.country)

            val isInAllowed = restriction.allowedCountries.contains(geoInfo.country)

            when {
                restriction.broadcastingAllowed.not() -> StreamType.REPLACEMENT
                isEmptyCountryLimit -> StreamType.MAIN_VIDEO
                isInForbidden -> StreamType.REPLACEMENT
                isInAllowed -> StreamType.MAIN_VIDEO
                else -> StreamType.REPLACEMENT
            }
        } ?: StreamType.MAIN_VIDEO
    }

    private enum class StreamType {
        MAIN_VIDEO,
        REPLACEMENT
    }
}
