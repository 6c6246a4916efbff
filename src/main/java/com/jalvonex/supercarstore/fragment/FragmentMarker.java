/*
 * Declares an empty final class with no members.
 */
package com.jalvonex.supercarstore.fragment;

public final class FragmentMarker {
}
