package com.jalvonex.supercarstore.fragment;

/**
 * Handed to the selected-functions grid adapter; the function screen overrides nothing in it.
 */
public interface GridItemCallback {
}
