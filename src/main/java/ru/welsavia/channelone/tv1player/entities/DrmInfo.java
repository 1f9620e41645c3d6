/*
 * Immutable holder for the DRM settings handed to the player: scheme UUID, licence URL, optional
 * key request properties and a multi-session flag.
 */
package ru.welsavia.channelone.tv1player.entities;

import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * What the player needs to open a DRM session: the scheme, the licence server and optional key
 * request properties as key/value pairs.
 */
public class DrmInfo {

    private final UUID drmSchemeUuid;
    private final String drmLicenseUrl;
    @Nullable
    private final String[] drmKeyRequestProperties;
    private final boolean drmMultiSession;

    public DrmInfo(UUID drmSchemeUuid, String drmLicenseUrl, @Nullable String[] drmKeyRequestProperties,
                   boolean drmMultiSession) {
        this.drmSchemeUuid = drmSchemeUuid;
        this.drmLicenseUrl = drmLicenseUrl;
        // The array is stored as given, not copied, so a caller changing it later changes what the
        // getter returns.
        this.drmKeyRequestProperties = drmKeyRequestProperties;
        this.drmMultiSession = drmMultiSession;
    }

    public UUID getDrmSchemeUuid() {
        return drmSchemeUuid;
    }

    public String getDrmLicenseUrl() {
        return drmLicenseUrl;
    }

    @Nullable
    public String[] getDrmKeyRequestProperties() {
        return drmKeyRequestProperties;
    }
}
