/*
 * Declares an empty final class with no members in this package.
 */
package com.jalvonex.supercarstore.fragment;

public final class FragmentUtils {
}
