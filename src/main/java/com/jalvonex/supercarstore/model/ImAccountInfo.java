/*
 * Groups messaging accounts under one friend type option, together with their total count as a
 * string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImAccountInfo implements Serializable{
    public String num;//总数
    public State friendTypeOption;//类型
    public ArrayList<UserImAccount> userImAccount;//详细信息
}
