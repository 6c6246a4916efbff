/*
 * Empty final class with no members and no behaviour.
 */
package com.jalvonex.supercarstore.fragment;

public final class PlaceholderFragment9 {
}
