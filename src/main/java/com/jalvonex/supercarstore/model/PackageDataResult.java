/*
 * List of package choices returned for selection.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PackageDataResult implements Serializable {
	public List<PackageData> packageDataList;

}
