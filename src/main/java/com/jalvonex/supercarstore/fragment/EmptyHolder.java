/*
 * Declares an empty final class with no members of its own.
 */
package com.jalvonex.supercarstore.fragment;

public final class EmptyHolder {
}
