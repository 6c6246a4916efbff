/*
 * Declares an empty final class with no members.
 */
package com.jalvonex.supercarstore.view;

public final class ViewConstants {
}
