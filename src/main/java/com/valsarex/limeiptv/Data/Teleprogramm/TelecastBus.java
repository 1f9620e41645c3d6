/*
 * Two process-wide Rx subjects that Channel posts channel ids to after its guide loads.
 * Subscribers get the ids on the posting thread unless they observe on another.
 */
package com.valsarex.limeiptv.Data.Teleprogramm;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Announces programme-guide loads by channel id: today's guide (the channel list redraws the
 * row) and the guide of all days (the player refreshes its duration).
 */
public class TelecastBus {

    private static final TelecastBus instance = new TelecastBus();

    /**
     * toSerialized lets several background loads call onNext at once. PublishSubject replays
     * nothing, so subscribers only see loads that finish after they subscribe.
     */
    private final Subject<Long> todayTelecastLoaded = PublishSubject.<Long>create().toSerialized();
    private final Subject<Long> telecastUpdate = PublishSubject.<Long>create().toSerialized();

    public static TelecastBus getInstance() {
        return instance;
    }

    public Observable<Long> getTodayTelecastLoadedEvent() {
        return todayTelecastLoaded;
    }

    public Observable<Long> getTelecastUpdateObservable() {
        return telecastUpdate;
    }

    public void todayTelecastLoaded(long channelId) {
        todayTelecastLoaded.onNext(channelId);
    }

    public void telecastUpdated(long channelId) {
        telecastUpdate.onNext(channelId);
    }
}
