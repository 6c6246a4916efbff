/*
 * A final class with no members, so it holds no state or behaviour.
 */
package com.jalvonex.supercarstore.fragment;

public final class EmptyFragment2 {
}
