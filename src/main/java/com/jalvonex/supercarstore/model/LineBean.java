package com.jalvonex.supercarstore.model;

//线条
public class LineBean {
}
