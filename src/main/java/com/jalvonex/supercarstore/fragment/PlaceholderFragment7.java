/*
 * Declares an empty final class that has no fields or methods.
 */
package com.jalvonex.supercarstore.fragment;

public final class PlaceholderFragment7 {
}
