package com.jalvonex.supercarstore.task.base;

/**
 * The callbacks of a task, under the name that screens create them with.
 */
public interface TaskCallback<T> extends TaskListener<T> {
}
