/*
 * Package data sent in a request: name, description, share flag, total and paid amounts, items and
 * a validity time span.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AddPackageRequest implements Serializable {
	private static final long serialVersionUID = -3160745078944875249L;
	public String packageName;

	public String description;

	public boolean isShare;

	public String total;

	public String paid;

	public List<PackageItem> packageItems;

	public TimeSpan timeSpan;

	public String packageId;

}
