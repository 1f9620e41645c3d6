/*
 * Accumulates the VAST responses of one ad in arrival order and asks the strategy to build the
 * result once a response is not a wrapper. The caller feeds each response to convertAndAppend and
 * follows getLastWrappedUrl while it returns false. One instance serves one chain; nothing clears
 * it.
 */
package ru.welsavia.admodule.parse;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.admodule.Ad;

/**
 * Collects the parts of one ad (wrappers, then the final ad) and builds its info with the strategy
 * once the final part has arrived.
 */
public class VastAdConverter<T extends Ad.AdInfo> {

    private final VastConvertStrategy<T> mStrategy;
    private final List<Vast> mChain = new ArrayList<>();
    private String mLastWrappedUrl;
    private T mResult;

    public VastAdConverter(VastConvertStrategy<T> strategy) {
        mStrategy = strategy;
    }

    /**
     * Returns false when the part is a wrapper; its URL is then given by getLastWrappedUrl().
     * Returns true when the part is the final ad and the result is built.
     */
    public boolean convertAndAppend(Vast vast) {
        // Wrappers are added too, so the strategy sees every response, outer first.
        mChain.add(vast);
        String wrappedUrl = mStrategy.getWrappedUrl(vast);
        if (wrappedUrl != null) {
            mLastWrappedUrl = wrappedUrl;
            return false;
        }
        mResult = mStrategy.convert(mChain);
        return true;
    }

    /**
     * Null until convertAndAppend has returned true.
     */
    public T returnResult() {
        return mResult;
    }

    public String getLastWrappedUrl() {
        return mLastWrappedUrl;
    }
}
