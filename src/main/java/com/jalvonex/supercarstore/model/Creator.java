package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Creator implements Serializable {

    public String headicon;
    public String realName;
    public String userId;// 创建者userId
    /**
     * isSelected is a primitive and reads false until set.
     */
    public boolean isSelected;

}
