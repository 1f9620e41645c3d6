package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.DefaultValues
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

/**
 * Хранит в себе данные плейлиста, для переключения между видео(и уровнями качества в рамках одного видео).
 *
 * @param sourceInfo объект информации об источниках адапитвных и не адаптивных видео
 * @param drmInfo информация, относящаяся к DRM
 * @param videoId идентификатор видео
 * @param title имя программы или плейлиста
 * @param videoTrackerType тип видео для аналитики
 * @param videoPlaybackPosition позиция воспроизведения
 * @param isAutoPlaybackMainVideo нужно ли автоматически воспроизводить основное видео
 * @param isAutoPlaybackAfterResume нужно ли автоматически воспроизводить программу после восстановления апликейшена
 * @param pauseRollDelay задержка паузо роллов
 * @param preRollUrls pre roll ссылки
 * @param postRollUrls post roll ссылки
 * @param pauseRollUrls pause roll ссылки
 * @param midRollUrls mid roll ссылки
 * @param isUsingAdInjections использоваться ли AdInjections
 * @param isAdSendCookies посылать ли cookies в запросе к рекаламе
 * @param adfoxGetIdUrl Url сервиса, который возвращает id adfox
 * @param advertInjectionsRepository репозитори с интерфейсом API AdInjections
 * @param restrictionsRepository репозиторий с интерфейсом API по рестрикции
 * @param adScheduleRefreshPeriod период обновления расписания рекламы
 * @param geoInfo информация о geo
 * @param restrictionsApiInfo информация для запросов по рестрикциям
 */
data class PlayerDataSource @JvmOverloads constructor(
        var sourceInfo: SourceInfo,
        val drmInfo: DrmInfo? = null,
        var videoId: Int = 0,
        val title: String,
        val videoTrackerType: Int,
        val videoPlaybackPosition: PlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition(),
        val isAutoPlaybackMainVideo: Boolean,
        val isAutoPlaybackAfterResume: Boolean,
        val pauseRollDelay: Int,
        val preRollUrls: List<String>? = null,
        val postRollUrls: List<String>? = null,
        val pauseRollUrls: List<String>? = null,
        val midRollUrls: List<String>? = null,
        val isUsingAdInjections: Boolean = false,
        val isAdSendCookies: Boolean,
        val adfoxGetIdUrl: String,
        val advertInjectionsRepository: AdvertInjectionsRepository? = null,
        val restrictionsRepository: RestrictionsRepository? = null,
        val adScheduleRefreshPeriod: Int = DefaultValues.DEFAULT_AD_SCHEDULE_REFRESH_PERIOD,
        val geoInfo: GeoInfo = GeoInfo.createEmptyGeoInfo(),
        val restrictionsApiInfo: RestrictionsApiInfo? = null
) {
        /**
         * Returns true only when restrictionsApiInfo is present and reports itself valid. It
         * defaults to null, so a source built without it always yields false.
         * restrictionsRepository is not checked here and may still be null when this returns true.
         */
        fun isValidRestrictionApiConfigData(): Boolean {
                // A null value short-circuits to false before isValid is read. The direct read
                // compiles only because restrictionsApiInfo is a val without a custom getter,
                // which allows the smart cast. Making it a var would require a null-safe call
                // instead.
                return restrictionsApiInfo != null && restrictionsApiInfo.isValid
        }
}
