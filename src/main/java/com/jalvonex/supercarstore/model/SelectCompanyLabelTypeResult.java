/*
 * A map from string key to State, created empty so callers can put entries at once.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SelectCompanyLabelTypeResult implements Serializable {

	public Map<String, State> selectCompanyLabel = new HashMap<>();
}
