/*
 * Load states: not loaded, loading, succeeded or failed.
 */
package com.facebook.internal;

public enum f0_2 {
    NOT_LOADED,
    LOADING,
    SUCCESS,
    ERROR,
}
