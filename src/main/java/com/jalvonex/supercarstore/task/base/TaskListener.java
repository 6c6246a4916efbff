/*
 * Callbacks a task relays: before start, progress strings, and the final result.
 */
package com.jalvonex.supercarstore.task.base;

public interface TaskListener<T> {

    public void onPreExecute();

    public void onProgressUpdate(String... values);

    public void onPostExecute(T result);
}
