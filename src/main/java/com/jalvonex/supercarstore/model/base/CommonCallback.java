/*
 * Generic single-method callback that passes one value of type T to its receiver.
 */
package com.jalvonex.supercarstore.model.base;

// 回调接口
public interface CommonCallback<T> {
    void onCall(T t);
}
