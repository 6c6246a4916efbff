/*
 * Declares a final class with no members, which cannot be subclassed.
 */
package com.jalvonex.supercarstore.fragment;

public final class FragmentConstants4 {
}
