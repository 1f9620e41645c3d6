package com.iab.omid.library.startio.adsession;

/**
 * This enumeration specifies the purpose of the friendly obstruction during a registration.
 */
public enum FriendlyObstructionPurpose {
    /**
     * The friendly obstruction contains video controls.
     */
    VIDEO_CONTROLS,
    /**
     * The friendly obstruction contains the close button/icon.
     */
    CLOSE_AD,
    /**
     * The friendly obstruction is not visible.
     */
    NOT_VISIBLE,
    /**
     * The friendly obstruction has some other purpose.
     */
    OTHER
}
