/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalvonex.supercarstore.fragment;

public final class BlankFragmentTwo {
}
