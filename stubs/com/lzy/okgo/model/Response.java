/*
 * Stand-in for OkGo's Response, as app.net2.HttpRequestCallback names it.
 */
package com.lzy.okgo.model;

public class Response<T> {
}
