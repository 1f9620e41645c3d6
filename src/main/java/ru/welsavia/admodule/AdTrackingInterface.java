package ru.welsavia.admodule;

public interface AdTrackingInterface {

    /*Начало показа, закрытие, завершение показа, просмотр первой четверти, второй четверти (середина) и
    третьей четверти, выключение звука, включение звука, переход по клику, пропуск, приостановка воспроизведения, возобновление воспроизведения, ошибка воспроизведения*/

    void adStarted();

    void adClosed();

    void adCompleted();

    void adFirstQuartilePlayed();

    void adMidpointPlayed();

    void adThirdQuartilePlayed();

    void adMuted();

    void adUnmuted();

    /**
     * In AdManager.trackAdClickAndTryLoadNextAd, true selects ADD_CLICK trackings and false
     * selects CLICK_TRACKING.
     */
    void adClickedThrough(boolean addFoxClick);

    void adSkipped();

    void adPaused();

    void adResumed();

    void adPlayError();
}
