/*
 * Process-wide holder of the subscribed pack names, replaced as a whole by setSubsPack.
 */
package com.valsarex.limeiptv.Data;

import java.util.List;

/**
 * The user's subscribed packs, as loaded from the server. Null until loaded.
 */
public class PacksSubs {

    private static final PacksSubs instance = new PacksSubs();

    private List<String> subsPack;

    public static PacksSubs getInstance() {
        return instance;
    }

    public List<String> getSubsPack() {
        return subsPack;
    }

    public void setSubsPack(List<String> subsPack) {
        // Stores the given list itself, so later changes to that list show through getSubsPack.
        this.subsPack = subsPack;
    }
}
