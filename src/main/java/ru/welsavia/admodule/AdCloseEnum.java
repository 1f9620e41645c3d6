/*
 * Set to YES by the VAST converter only when the closeAct extension reads as on.
 */
package ru.welsavia.admodule;

/**
 * Whether an ad closes after its click-through. NO is the default when the VAST says nothing.
 */
public enum AdCloseEnum {
    YES,
    NO
}
