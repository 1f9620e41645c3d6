/*
 * Receives the outcome of each ad load: onAdLoaded for loaded or no-banner ads, onAdError with the
 * failure cause.
 */
package ru.welsavia.admodule;

public interface AdManagerListener {

    void onAdLoaded(Ad ad);

    void onAdError(Ad ad, Throwable t);

}
