/*
 * Declares an empty final class with no members or behavior.
 */
package com.jalvonex.supercarstore.fragment;

public final class CheckOutFragmentHolder {
}
