package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * One area of the area tree (/area/getArea): a province holds its cities, a city its counties.
 */
public class AreaDetail implements Serializable {
	public String id;
	public String name;
	public List<AreaDetail> children;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<AreaDetail> getChildren() {
		return children;
	}
}
