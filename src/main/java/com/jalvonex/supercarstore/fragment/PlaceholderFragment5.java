/*
 * Empty final class with no members, state or behavior.
 */
package com.jalvonex.supercarstore.fragment;

public final class PlaceholderFragment5 {
}
