/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.jalvonex.supercarstore.fragment;

public final class PlaceholderFragment6 {
}
