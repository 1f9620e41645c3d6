package com.iab.omid.library.startio.walking;

/**
 * Type of view
 */
public enum ViewType {
    /**
     * View which is parent to the friendly obstruction and underlying view
     */
    PARENT_VIEW,
    /**
     * View which obstructs the underlying
     */
    OBSTRUCTION_VIEW,
    /**
     * View which underlies the obstruction
     */
    UNDERLYING_VIEW
}
