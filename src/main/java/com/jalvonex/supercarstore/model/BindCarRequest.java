/*
 * Request that binds cars to a client; cars starts as an empty list, so entries can be added
 * directly.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BindCarRequest implements Serializable{
	private static final long serialVersionUID = -4128721578621929897L;

	public String clientId;

	public List<CarBind> cars=new ArrayList<CarBind>();

}
