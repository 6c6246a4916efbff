/*
 * Declares an empty final class with no constants or other members.
 */
package com.jalvonex.supercarstore.fragment;

public final class FragmentConstants2 {
}
