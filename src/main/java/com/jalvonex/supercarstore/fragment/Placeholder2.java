/*
 * Empty final class in the fragment package with no members or behavior.
 */
package com.jalvonex.supercarstore.fragment;

public final class Placeholder2 {
}
