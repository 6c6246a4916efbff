/*
 * An empty final class with no members, fields or methods.
 */
package com.jalvonex.supercarstore.fragment;

public final class EmptyFragmentHolder {
}
