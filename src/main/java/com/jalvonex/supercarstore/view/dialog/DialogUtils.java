package com.jalvonex.supercarstore.view.dialog;

/**
 * Declared final with no members, so it cannot be subclassed.
 */
public final class DialogUtils {
}
