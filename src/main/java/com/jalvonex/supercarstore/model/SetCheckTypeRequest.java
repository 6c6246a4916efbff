/*
 * Request body holding a list of string values; the list is null until a caller assigns it.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SetCheckTypeRequest implements Serializable {
	private static final long serialVersionUID = 4052882194753057528L;
	public List<String> values;
}
