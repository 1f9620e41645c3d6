/*
 * Ad info for a response without usable VAST; its type is -1.
 */
package ru.welsavia.admodule;

public class NoBanner implements Ad.AdInfo {

    @Override
    public int getType() {
        return -1;
    }
}
