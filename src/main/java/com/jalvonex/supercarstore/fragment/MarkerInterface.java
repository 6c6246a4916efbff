/*
 * Declares a public interface with no methods, which any class can implement without adding code.
 */
package com.jalvonex.supercarstore.fragment;

public interface MarkerInterface{
}
