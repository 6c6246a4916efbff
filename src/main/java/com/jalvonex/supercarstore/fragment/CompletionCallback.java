/*
 * Declares a callback with a single no-argument completion method.
 */
package com.jalvonex.supercarstore.fragment;

/**
 * 完成回调
 */
public interface CompletionCallback {
    public void complete();
}
