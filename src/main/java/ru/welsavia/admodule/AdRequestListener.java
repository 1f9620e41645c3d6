/*
 * Notified just before the first VAST request of each ad.
 */
package ru.welsavia.admodule;

public interface AdRequestListener {
    public void onVastRequested();
}
