/*
 * Declares an empty final class that has no members.
 */
package com.jalvonex.supercarstore.fragment;

public final class PlaceholderFragment3 
{
}
