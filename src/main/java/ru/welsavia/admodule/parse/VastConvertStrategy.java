package ru.welsavia.admodule.parse;

import java.util.List;

import ru.welsavia.admodule.Ad;

/**
 * How a chain of VAST responses becomes one ad info.
 */
public interface VastConvertStrategy<T extends Ad.AdInfo> {

    /**
     * The URL of the next VAST if this response is a wrapper, null if it is the final ad.
     */
    String getWrappedUrl(Vast vast);

    /**
     * Builds the ad info from every response of the chain, the first wrapper first and the final
     * ad last.
     */
    T convert(List<Vast> chain);
}
