/*
 * Declares an empty final class that has no members or behaviour.
 */
package com.jalvonex.supercarstore.fragment;

public final class Placeholder {

}
