/*
 * Plain value read from JSON; SettingsData keys regions by this id.
 */
package com.valsarex.limeiptv.Data;

/**
 * A region from the settings, read from JSON {"id": 1, "name": "..."}.
 */
public class Regions {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
