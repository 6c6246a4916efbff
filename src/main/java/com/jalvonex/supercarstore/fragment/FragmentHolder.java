/*
 * Declares an empty final class that has no members or behavior.
 */
package com.jalvonex.supercarstore.fragment;

public final class FragmentHolder {
}
