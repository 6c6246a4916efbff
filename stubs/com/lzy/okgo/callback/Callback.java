/*
 * Stand-in for OkGo's Callback, the super-interface of the in-tree app.net2.HttpRequestCallback,
 * which declares the callback's methods itself.
 */
package com.lzy.okgo.callback;

public interface Callback<T> {
}
