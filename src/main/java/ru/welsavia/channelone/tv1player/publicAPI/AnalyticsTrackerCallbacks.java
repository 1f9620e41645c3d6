/*
 * Callback contract for playback analytics: a player reports a session start, ad blocks, single
 * ads, ad errors and clicks, play, middle, end, periodic playing time, errors and the session end.
 * The nested enums hold ad positions and ad error kinds. Their toString returns the lowercase
 * label that is written into a tracking query string.
 */
package ru.welsavia.channelone.tv1player.publicAPI;

public interface AnalyticsTrackerCallbacks {
    /**
     * Values for the videoType argument of startSession; the tracker puts this number into the
     * session id.
     */
    int VIDEO_TYPE_NEWS = 1;
    int VIDEO_TYPE_OTHER = 2;
    
    void startSession(int videoId, int videoType);

    void advertBlock(AdPosition position, int adCount);

    void advert(AdPosition position);

    void advertError(AdPosition position, AdErrorTypes type, Throwable throwable);

    void advertClick(AdPosition position);

    void play();

    void middle();

    void end();

    void endSession();

    void error(Exception exception);

    void playing(int timeSec);

    enum AdPosition {
        PREROLL("preroll"),
        POSTROLL("postroll"),
        MIDROLL("midroll"),
        PAUSEROLL("pauseroll"),
        ;

        private final String name;

        AdPosition(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    enum AdErrorTypes {
        CONTENT_TYPE_ERROR("err_type"),
        PLAYING_ERROR("err_playing"),
        VAST_ERROR("err_vast"),
        UNKNOWN_ERROR("err_unknown"),
        ;

        private final String name;

        AdErrorTypes(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
