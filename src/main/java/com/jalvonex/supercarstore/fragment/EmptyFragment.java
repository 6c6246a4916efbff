/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.jalvonex.supercarstore.fragment;

public final class EmptyFragment {
}
