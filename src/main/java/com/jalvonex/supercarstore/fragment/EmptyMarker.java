/*
 * Declares a final class with no members, so it holds no state and no behavior.
 */
package com.jalvonex.supercarstore.fragment;

public final class EmptyMarker {
}
