/*
 * Declares an empty final class that has no members and no behavior.
 */
package com.jalvonex.supercarstore.fragment;

public final class EmptyFragment3 {
}
