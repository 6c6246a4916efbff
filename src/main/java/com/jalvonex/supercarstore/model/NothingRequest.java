package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 没有请求参数的请求
 * 
 */
public class NothingRequest implements Serializable {
}
