// Stand-in for Google IMA SDK v3 (com.google.ads.interactivemedia.v3.api.AdDisplayContainer).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {
    private ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    /**
     * Package-private here; IMA's getAdContainer is public.
     */
    ViewGroup getAdContainer() {
        return adContainer;
    }
}
