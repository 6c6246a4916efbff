/*
 * Binds or unbinds cars for a client; cars starts empty, so it is not null on a new instance.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆绑定或解绑客户
 * 
 */
public class BindOrUnbindClientRequest implements Serializable {
	public String clientId;
	public List<CarInfo> cars=new ArrayList<CarInfo>();
}
