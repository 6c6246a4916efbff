/*
 * Final class with no members; it holds no state and has no behaviour.
 */
package com.jalvonex.supercarstore.task.base;

public final class TaskBaseMarkerB {
}
