/*
 * Stand-in for OkGo's Request, as app.net2.HttpRequestCallback names it.
 */
package com.lzy.okgo.request.base;

public class Request<T, R extends Request> {
}
