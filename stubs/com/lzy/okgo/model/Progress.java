/*
 * Stand-in for OkGo's Progress, as app.net2.HttpRequestCallback names it.
 */
package com.lzy.okgo.model;

public class Progress {
}
