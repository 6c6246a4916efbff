package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RedPointCombineItem implements Serializable {
    public String functionId;//功能ID
    public State functionOption;//功能option(使用name字段值)
    /**
     * num is a string, so the 0, -1 and 9999 thresholds need parsing first.
     */
    public String num; //##.新功能时就是0 ，功能点击后就是-1 ，0~9999都是正常展示 ,超过9999就是99+ .
}
