/*
 * Adds a typed payload, resultObject, to the shared reply fields.
 */
package com.jalvonex.supercarstore.model.base;

public class ResponseResult<T> extends BaseResponseResult {
    public T resultObject;
}
